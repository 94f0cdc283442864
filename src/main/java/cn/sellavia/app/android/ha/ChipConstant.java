/*
 * Holds fixed values for the hearing-aid chip: device name prefixes, factory-reset defaults,
 * noise-reduction scene levels, a map from library id to library file name, per-frequency comfort
 * limits, and per-band threshold, output-limit and frequency tables for the four- and
 * six-frequency layouts. The per-band arrays all hold sixteen entries, so one band index from 0 to
 * 15 addresses the same band in each of them. final fixes only the references: the arrays and
 * HashMaps stay writable, and a write through one is seen by every reader.
 */
package cn.sellavia.app.android.ha;

import cn.sellavia.app.android.entity.VOUserDebugInrFirstParam;
import cn.sellavia.app.android.entity.VOUserDebugInrSecondParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChipConstant {
    public static final int DEFAULT_VOLUME = 66;                              //默认音量
    public static final int MIC_DIRECTION_TWO_MIC_OMNI = 3;                   // 双麦全指向
    public static final int MIC_DIRECTION_STATIC_DIRECTIONAL = 4;             // 静态指向
    public static final int MIC_DIRECTION_WIDEBAND_ADM = 5;                   // 宽带ADM

    public static final int RESET_FACTORY_AGCO = 3;                            //恢复出厂设置时要用的默认值
    public static final int RESET_FACTORY_X_NR_MAXDEPTH_SCENE = 7;             //恢复出厂设置时要用的默认值


    public static final int G35_G95_012_MIN_DIFFERENCE = 11;

    public static final String _32_CHANNEL_DEVICE_NAME_PREFIX = "Dion 3";      //3代产品：耳机名字前缀
    public static final String _48_CHANNEL_DEVICE_NAME_PREFIX = "Dion 5";      //5代产品：耳机名字前缀

    public static final int[] RESET_FACTORY_HEARING_DB_DION3 = {45, 50, 55, 60, 65, 70};         //3代产品：恢复出厂设置时用的DION默认DB值
    public static final int[] RESET_FACTORY_HEARING_DB_DION5 = {45, 50, 55, 60, 65, 70};         //5代产品：恢复出厂设置时用的DION默认DB值
    public static final String ERROR_LIB_NAME = "Dion_1_11_1440.library";
    public static final int LOOP_1_SIZE = 16;
    public static final int LOOP_2_SIZE = 49;

    public static final int EXPANSION_THRESHOLD_230417 = 25;

    /**
     * Equals the length of _6_HZ_CROSSOVER_FREQ_INDEX; ChipProfileModel.initCrossoverFrequency
     * reads this many crossover values from the chip, indexes 0 to 14, and compares each with that
     * table.
     */
    public static final int CROSSOVER_FREQUENCY_SIZE = 15;
    /**
     * Same value as the third key of LIBRARY_DICT, so a lookup there with it finds a file name.
     */
    public static final int MAYBE_ERROR_LIB_ID = 701109170;

    public static final int X_NR_MAXDEPTH_SCENE_IN_DOOR = 7;                   //场景分类降噪-室内
    public static final int X_NR_MAXDEPTH_SCENE_OUT_DOOR = 9;                  //场景分类降噪-户外
    public static final int X_NR_MAXDEPTH_SCENE_NOISY = 13;                    //场景分类降噪-嘈杂
    /**
     * Shares the value 7 with the indoor scene and with RESET_FACTORY_X_NR_MAXDEPTH_SCENE, so a
     * stored 7 alone does not tell these scenes apart.
     */
    public static final int X_NR_MAXDEPTH_SCENE_DINING_ROOM =7;                    //场景分类降噪--餐厅

    //我们的耳机需要换拇指胶的时候，在这个听力范围内的用户会爆出来这里的对话
    public static final int SHOW_REPLACE_RUBBER_PLUG_TIP_DIALOG_HEARING_THRESHOLD = 70;

    public static final VOUserDebugInrFirstParam INR_FIRST_PARAM = new VOUserDebugInrFirstParam(0, 5, 9, 10);

    public static final VOUserDebugInrSecondParam INR_SECOND_PARAM = new VOUserDebugInrSecondParam(false, 34, 26, 3, 45);

    /**
     * 此map的key是library ID，value是对应的library文件名
     */
    public static final Map<Integer, String> LIBRARY_DICT = new HashMap<Integer, String>() { {
        // Keys are signed ints and may be negative, as this one is; a lookup with an id not listed
        // here returns null.
        put(-176472039, "Dion3_230206V1.library");
        put(65066004, "Dion3_220906.library");
        put(701109170, "Dion3_1_11_1440.library");
        put(7160, "Dion5_1_11_1428.library");
    } };

    /**
     * Default uncomfortable level per frequency
     */
    public static final Map<Integer, Integer> DEFAULT_UNCOMFORTABLE_DICT = new HashMap<Integer, Integer>(){{
        // Keys are the six frequencies in Hz of the six-frequency layout: 250 to 2000 map to 110,
        // and 4000 and 6000 map to 95. A frequency without a key, such as 8000 from CHART_DATA_X,
        // gives null from get, and unboxing that into an int throws NullPointerException.
        put(250, 110);
        put(500, 110);
        put(1000, 110);
        put(2000, 110);
        put(4000, 95);
        put(6000, 95);
    }};

    /**
     * 4频点阈值
     */
    public static final int[] LOWER_THRESHOLD_4_HZ  = {49,54,55,59,61,60,59,55,53,50,53,58,62,65,65,65};
    /**
     * Sixteen entries, one per band of FREQUENCY_ARRAY_4_HZ, all 95; the lower table above varies
     * by band, from 49 at index 0 to 65 at the last three.
     */
    public static final int[] UPPER_THRESHOLD_4_HZ = {95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95};

    /**
     * 6频点阈值
     */
    public static final int[] LOWER_THRESHOLD_6_HZ  = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    public static final int[] UPPER_THRESHOLD_6_HZ  = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};

    /**
     * MPO曲线
     */
    public static final int[] MPO_4_HZ = {95,105,105,109,107,105,105,104,97,95,90,90,85,80,78,78};
    /**
     * MPO_4_HZ peaks at 109 at index 3 and falls to 78, while the six-frequency limit is a flat
     * 110 in all sixteen bands.
     */
    public static final int[] MPO_6_HZ = {110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110, 110};

    /**
     * Blank first and last labels pad the axis, so the four frequency labels and the unit fill the
     * inner five of seven slots; the six-frequency list below does the same with nine slots.
     */
    public static final List<String> CALIBRATION_CHART_X_4_HZ = Arrays.asList("", "500", "1K", "2K", "4K", "Hz", "");
    public static final List<String> CALIBRATION_CHART_X_6_HZ = Arrays.asList("", "250", "500", "1K", "2K", "4K", "6K", "Hz", "");
    public static final List<Integer> CHART_DATA_X = Arrays.asList(250, 500, 1000, 2000, 4000, 6000, 8000);

    public static final List<Integer> FREQUENCY_LIST_OF_HEARING_AVERAGE = Arrays.asList(500, 1000, 2000, 4000);

    /*
     * 4频点各个频点频率
     * */
    public static final int[] FREQUENCY_ARRAY_4_HZ = {
            375,  // [0]
            625,  // [1]
            875,  // [2]
            1125, // [3]
            1375, // [4]
            1625, // [5]
            1875, // [6]
            2125, // [7]
            2375, // [8]
            2625, // [9]
            2875, // [10]
            3125, // [11]
            3375, // [12]
            3625, // [13]
            3875, // [14]
            4125  // [15]
    };

    /*
     * 6频点各个频点频率
     * */
    public static final int [] FREQUENCY_ARRAY_6_HZ = {
        375,  // [0]
        625,  // [1]
        875,  // [2]
        1125, // [3]
        1375, // [4]
        1875, // [5]
        2375, // [6]
        2875, // [7]
        3375, // [8]
        3875, // [9]
        4375, // [10]
        5125, // [11]
        5875, // [12]
        6625, // [13]
        7375, // [14]
        8125  // [15]
    };

    /*
    *  6频点版本的分频点参数值
    * */
    public static final int [] _6_HZ_CROSSOVER_FREQ_INDEX = {
        1, 2, 3, 4, 5, 7, 9, 11, 13, 15, 17, 20, 23, 26, 29
    };
}
