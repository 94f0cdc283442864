/*
 * Static helpers for the hearing-aid chip profiles reached through BluetoothHelper and
 * BaseChipService. They read chip parameters by string-resource id, clamp values to ranges,
 * convert between UI and firmware volume scales, estimate battery percentage, and map audiometry
 * dB values to calibrated values or text labels. The prescription helpers take a SparseIntArray of
 * hearing thresholds keyed by frequency in Hz. They turn it into a two-row, 16-channel array, with
 * target gain in row 0 and lower gain in row 1, by interpolating between measured frequencies and
 * adding per-model offset tables. Parameter lookups read the list at model.currentMemory or
 * model.systemParameters, so a profile must already be loaded.
 */
package cn.sellavia.app.android.ha.util;

import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.StringRes;

import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.MyApp;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

//芯片工具类
public class ChipUtil {

    public static final double[] S_DION3 = new double[]{-112, -113, -114, -109};
    public static final double[] S_DION5 = new double[]{-122, -123, -127, -109};
    public static final double[] HL2_SPL = new double[]{11.5, 7, 6.5, 10};
    public static int systemMemoryId = -1;

    /**
     * Measured frequencies for the 4-point prescription; index j here matches index j of
     * gain4FreqList in getPrescriptionArray.
     */
    public static final int[] FREQUENCY_LIST = new int[]{500, 1000, 2000, 4000};
    /**
     * Measured frequencies for the 6-point prescription; the first (250) and last (6000) entries
     * are filled with estimates when the chart lacks them.
     */
    public static final int[] FREQUENCY_LIST_2 = {250, 500, 1000, 2000, 4000, 6000};

    //补偿值
    public static final int[] GainL_compensate = {0, 1, 8, 8, 10, 10, 10, 10, 10, 8, 6, 4, -3, -5, -5, -5};
    /**
     * One entry per channel (16), added in getPrescriptionArray for names starting with "Dion 5",
     * just as GainL_compensate is added for "Dion 3".
     */
    public static final int[] GainL_compensate_dion5 = {-4, -3, -2, 0, 1, 1, 1, -2, 0, 2, 4, 6, 5, 3, 0, -5};

    /**
     * A missing profile counts as the 4-frequency layout, so getPrescriptionHZVersion reports "v1"
     * for a side that is not loaded.
     */
    public static boolean checkCurrentIs6HZ(ChipProfileModel.Side side) {
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        if (model == null) {
            ToastUtil.error("model为空，怎么获取几个频点");
            return false;
        } else {
            return model.is6HZ;
        }
    }

    //判断当前配置中是否包含此id的参数
    public static boolean checkCurrentParameterContainsId(ChipProfileModel model, @StringRes int idRes, Object... format) {
        // The format arguments, such as a channel index, are substituted into the resource string
        // to build a per-channel parameter id.
        String id = ResUtil.getString(idRes, format);
        return model.parameterLists.get(model.currentMemory).containsId(id);
    }

    /**
     * Only the two listed firmware IDs get past the first check. For them, true is returned after
     * raiseBatteryThreshold runs whenever point A is not 254. Because that method writes 254 into
     * point A, a second call on the same model returns false.
     */
    public static boolean checkNeedRaiseBatteryThreshold(ChipProfileModel model) {
        int firmwareID = model.firmwareID;
        if (firmwareID != 65066004 && firmwareID != -176472039) {
            ToastUtil.info("检测是否需要修改电量阈值--最新的两个固件才需要修改电量阈值，当前【0x%X】不需要", firmwareID);
            return false;
        }
        Parameter acc = getChipSystemParameter(model, R.string.sdk_battery_pointA_id);
        // The stored value is multiplied by 5 only for this log line; the comparison below uses
        // the raw value.
        ToastUtil.debug("检测是否需要修改电量阈值为测试的新标准，原来BatteryA阈值：%d", acc.getValue() * 5);
        if (acc.getValue() != 254) {
            raiseBatteryThreshold(model);
            return true;
        }
        return false;
    }

    /**
     * Scans channels 0 to 15 and stops at the first channel whose primary or limit attack-time
     * parameter equals 5.
     */
    public static boolean checkNeedUpdate4AgcoParam(ChipProfileModel model) {
        for (int j = 0; j < 16; j++) {
            if (getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_primary_attack_time_id, j) == 5
                    || getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_limit_attack_time_id, j) == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first channel whose enable value differs from the configured one.
     * Returns false as soon as a channel lacks the parameter, or when all 16 channels match.
     */
    public static boolean checkNeedUpdateINR(ChipProfileModel model) {
        for (int j = 0; j < 16; j++) {

            if (!checkCurrentParameterContainsId(model, R.string.sdk_x_wdrc_inr_enable_id, j)) {
                return false;
            }

            int ch = getChipCurrentParameterValue(model, R.string.sdk_x_wdrc_inr_enable_id, j);
            // The expected value is 1 when ChipConstant.INR_SECOND_PARAM.enable is set and 0
            // otherwise.
            int INR_SECOND_PARAM = (ChipConstant.INR_SECOND_PARAM.enable ? 1 : 0);
            if (ch != INR_SECOND_PARAM) {
                return true;
            }
        }
        return false;
    }

    /**
     * The G95, lower-threshold and upper-threshold checks reuse this 0 to 90 clamp, for example 95
     * becomes 90 and -3 becomes 0.
     */
    public static int checkSetG35Range(int value) {
        return checkSetValRange(value, 0, 90);
    }

    public static int checkSetG95Range(int value) {
        return checkSetG35Range(value);
    }

    public static int checkSetLowerThresholdRange(int value) {
        return checkSetG35Range(value);
    }

    /**
     * Clamps to 0 to 60, so 75 becomes 60.
     */
    public static int checkSetMPORange(int value) {
        return checkSetValRange(value, 0, 60);
    }

    public static int checkSetUpperThresholdRange(int value) {
        return checkSetG35Range(value);
    }

    /**
     * Applies min first, then max: (95, 0, 90) gives min 90, then max 90. If minVal exceeds
     * maxVal, the result is always minVal.
     */
    public static int checkSetValRange(int value, int minVal, int maxVal) {
        return Math.max(Math.min(value, maxVal), minVal);
    }

    //目前只支持-10~+10范围
    private static int checkSetVolumeRange(int value){
        // For example, -15 becomes -10 and 12 becomes 10.
        return checkSetValRange(value, -10, 10);
    }

    public static void clearCalibrationFixTimesAndSceneIndex() {
        // The left side is handled when isLeftConnected is true and the right side when isRightConnected is
        // true, the same pairing used in getFirmwareVersion and getPrescriptionHZVersion. Items 0
        // to 4 are cleared per address.
        if (BluetoothHelper.isLeftConnected()) {
            String address = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).address;
            for (int j = 0; j < 5; j++) {
                // Each key combines the item index and the device address, so the counters are
                // kept separately for each device.
                String key = StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", j, address);
                PreferenceStore.putInt(key, 0);
            }
        }
        if (BluetoothHelper.isRightConnected()) {
            String address = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).address;
            for (int j = 0; j < 5; j++) {
                String key = StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", j, address);
                PreferenceStore.putInt(key, 0);
            }
        }
        // The stored scene index is reset to -1 even when neither side is connected.
        PreferenceStore.putInt("_SCENE_VAL", -1);
    }

    public static int formatVolume(int rawVolume) {
        // The value is clamped first, so -10 gives 0, 0 gives 50, 10 gives 100, and 15 also gives
        // 100.
        return (checkSetVolumeRange(rawVolume)+10) * 5;//-10到10的音量映射成0到100
    }

    /**
     * Returns db unchanged when the side has no profile, when the name matches neither prefix, or
     * when hz is not one of the six handled frequencies. Both prefixes use identical formulas.
     */
    public static int getCalibrationDBV(ChipProfileModel.Side side, int hz, int db, boolean huangJinXiangER) {
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        if(model == null){
            ToastUtil.debug("getCalibrationDBV--不能测听，%s没有连接", side);
            return db;
        }
        int dbv = db;
        if (model.name.startsWith("Dion 3")) {
            if (hz == 250) {
                // Example at 250 Hz with db 60: 60-110+10 = -40, then +15-5-11 gives -41, and the
                // flag adds 15 to give -26.
                dbv = (int) Math.round(db - 110 + 10) + 15 - 5 - 11;
                if (huangJinXiangER) {
                    dbv += 15;
                }
            } else if (hz == 500) {
                dbv = (int) Math.round(db - 110 + 10) + 15 - 5 - 18;
                if (huangJinXiangER) {
                    dbv += 10;
                }
            } else if (hz == 1000) {
                // Math.round rounds halves toward positive infinity. Example with db 60: -42.5
                // rounds to -42, and -42-9 = -51; the flag adds 5 to give -46.
                dbv = (int) Math.round(db - 110 + 7.5) - 9;
                if (huangJinXiangER) {
                    dbv += 5;
                }
            } else if (hz == 2000) {
                dbv = (int) Math.round(db - 110 + 13.5) - 7 - 5;
            } else if (hz == 4000) {
                // Example at 4000 Hz with db 60: -23.5 rounds to -23, then -10-15+8 gives -40. No
                // flag adjustment applies at 2000 Hz and above.
                dbv = (int) Math.round(db - 105 + 21.5) - 10 - 15 + 8;
            } else if (hz == 6000) {
                dbv = (int) Math.round(db - 105 + 21.5) - 10 - 15 + 14;
            }
        } else if (model.name.startsWith("Dion 5")) {
            if (hz == 250) {
                dbv = (int) Math.round(db - 110 + 10) + 15 - 5 - 11;
                if (huangJinXiangER) {
                    dbv += 15;
                }
            } else if (hz == 500) {
                dbv = (int) Math.round(db - 110 + 10) + 15 - 5 - 18;
                if (huangJinXiangER) {
                    dbv += 10;
                }
            } else if (hz == 1000) {
                dbv = (int) Math.round(db - 110 + 7.5) - 9;
                if (huangJinXiangER) {
                    dbv += 5;
                }
            } else if (hz == 2000) {
                dbv = (int) Math.round(db - 110 + 13.5) - 7 - 5;
            } else if (hz == 4000) {
                dbv = (int) Math.round(db - 105 + 21.5) - 10 - 15 + 8;
            } else if (hz == 6000) {
                dbv = (int) Math.round(db - 105 + 21.5) - 10 - 15 + 14;
            }
        }

        ToastUtil.debug("纯音逻辑数值:%d 实际数值:%d 郁金香耳塞吗：%s", db, dbv, huangJinXiangER);
        return dbv;
    }

    /**
     * With no argument, returns the 6-frequency chart labels.
     */
    public static List<String> getChatXLabels() {
        return getChatXLabels(true);
    }

    public static Parameter getChipCurrentParameter(ChipProfileModel model, @StringRes int idRes, Object... format) {
        ToastUtil.debug("getChipCurrentParameter--model.parameterLists.size:%d", model.parameterLists.size());
        String id = ResUtil.getString(idRes, format);
        // parameterLists is indexed by currentMemory, so the active memory must be a valid index
        // into that list.
        Parameter parameter = model.parameterLists.get(model.currentMemory).getById(id);
        return parameter;
    }

    public static int getChipCurrentParameterValue(ChipProfileModel model, @StringRes int idRes, Object... format) {
        Parameter parameter = getChipCurrentParameter(model, idRes, format);
        return parameter.getValue();
    }

    /**
     * A call with only a model and idRes resolves to this two-argument method rather than the
     * varargs overload further down, because Java tries non-varargs candidates first.
     */
    public static Parameter getChipSystemParameter(ChipProfileModel model, @StringRes int idRes) {
        String id = ResUtil.getString(idRes);
        return model.systemParameters.getById(id);
    }

    public static int getChipSystemParameterValue(ChipProfileModel model, @StringRes int idRes) {
        Parameter parameter = getChipSystemParameter(model, idRes);
        return parameter.getValue();
    }

    //最大听阈对应的等级
    public static String getDiagnoseMsg(String product, int audiometryMaxHearingThresholdDB) {
        String audiometryThresholdLevel = getHearingThresholdLevelByDB(audiometryMaxHearingThresholdDB);
        if (TextUtils.isEmpty(audiometryThresholdLevel)) {
            return "";
        } else {
            // Builds the respectfully resource text, then the product, a colon and the level
            // label.
            return StringUtil.format("%s%s:%s", ResUtil.getString(R.string.respectfully), product, audiometryThresholdLevel);
        }
    }

    /**
     * Each connected side adds "_L" or "_R" followed by its ID in hex and its version string.
     * Deleting the first character removes the leading underscore, giving "L ID:0x… Version:…_R
     * ID:…". Returns null if a connected side has no model, and an empty string when no side is
     * connected.
     */
    public static String getFirmwareVersion() {
        StringBuilder firmwareVersion = new StringBuilder();
        if (BluetoothHelper.isLeftConnected()) {
            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(ChipProfileModel.Side.Left);
            if (model == null) {
                ToastUtil.debug("getFirmwareVersion---model is Null");
                return null;
            }
            firmwareVersion.append("_L");
            firmwareVersion.append(" ID:").append(StringUtil.format("0x%X", model.firmwareID));
            firmwareVersion.append(" Version:").append(model.firmwareVersion);
        }
        if (BluetoothHelper.isRightConnected()) {
            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(ChipProfileModel.Side.Right);
            if (model == null) {
                ToastUtil.debug("getFirmwareVersion---model is Null");
                return null;
            }
            firmwareVersion.append("_R");
            firmwareVersion.append(" ID:").append(StringUtil.format("0x%X", model.firmwareID));
            firmwareVersion.append(" Version:").append(model.firmwareVersion);
        }
        if (firmwareVersion.length() > 0) {
            firmwareVersion.deleteCharAt(0);
        }
        return firmwareVersion.toString();
    }

    /**
     * Spaced and unspaced spellings map to the same label; any other value yields the recognizing
     * text. A String switch throws NullPointerException on null.
     */
    public static String getFormatRemoteProductType(String remoteProductType) {
        switch (remoteProductType) {
            case "Dion" :
                return ResUtil.getString(R.string.product_type_dion);
            case "Dion HX" :
            case "DionHX" :
                return ResUtil.getString(R.string.product_type_dionhx);
            case "Dion TWS" :
            case "DionTWS" :
                return ResUtil.getString(R.string.product_type_diontws);
        }
        return ResUtil.getString(R.string.recognizing);
    }

    /**
     * Bands: up to 35, 36 to 40, 41 to 60, 61 to 80, above 80. For example, 45 falls in band 3.
     */
    public static String getHearingThresholdLevelByDB(int audiometryMaxHearingThresholdDB) {
        if (audiometryMaxHearingThresholdDB <= 35) {
            return ResUtil.getString(R.string.audiometry_diagnose_status_1);
        } else if (audiometryMaxHearingThresholdDB <= 40) {

            return ResUtil.getString(R.string.audiometry_diagnose_status_2);
        } else if (audiometryMaxHearingThresholdDB <= 60) {
            return ResUtil.getString(R.string.audiometry_diagnose_status_3);

        } else if (audiometryMaxHearingThresholdDB <= 80) {

            return ResUtil.getString(R.string.audiometry_diagnose_status_4);

        } else {
            return ResUtil.getString(R.string.audiometry_diagnose_status_5);

        }
    }

    public static double[][] getPrescriptionArray(String profileModel, SparseIntArray calibrationChartItemArray){
        // Creates a 2×16 array whose rows are replaced by gain and lowerGain at the end.
        double[][] prescription = (double[][]) Array.newInstance(double.class, 2, 16);
        //4个频点的听阈换算成增益
        double[] gain4FreqList = new double[4];
        for (int j = 0; j < FREQUENCY_LIST.length; j++) {
            // SparseIntArray.get returns 0 for a missing frequency, which gives round(-17.5) =
            // -17. Example: a 65 dB threshold gives (65-35)*0.5 = 15.
            gain4FreqList[j] = Math.round((calibrationChartItemArray.get(FREQUENCY_LIST[j]) - 35) * 0.5);
        }
        double[] gain = new double[16];
        double[] lowerGain = new double[16];
        //在相邻频点之间线性插值补全16个通道
        gain[0] = gain4FreqList[0];
        gain[3] = gain4FreqList[1];
        gain[1] = (gain[3] - gain[0]) / 3.0 + gain[0];
        gain[2] = (gain[3] - gain4FreqList[0]) / 3.0 + gain[1];
        gain[7] = gain4FreqList[2];
        gain[4] = (gain[7] - gain[3]) / 4.0 + gain[3];
        gain[5] = (gain[7] - gain[3]) / 4.0 + gain[4];
        gain[6] = (gain[7] - gain[3]) / 4.0 + gain[5];
        gain[15] = gain4FreqList[3];
        gain[8] = (gain[15] - gain[7]) / 8.0 + gain[7];
        gain[9] = (gain[15] - gain[7]) / 8.0 + gain[8];
        gain[10] = (gain[15] - gain[7]) / 8.0 + gain[9];
        gain[11] = (gain[15] - gain[7]) / 8.0 + gain[10];
        gain[12] = (gain[15] - gain[7]) / 8.0 + gain[11];
        gain[13] = (gain[15] - gain[7]) / 8.0 + gain[12];
        gain[14] = (gain[15] - gain[7]) / 8.0 + gain[13];
        // If the name matches neither prefix, gain stays uncompensated and lowerGain stays 0 until
        // the shared adjustments below.
        for (int j = 0; j < 16; j++) {
            if (profileModel.startsWith("Dion 3")) {
                gain[j] += GainL_compensate[j];
                lowerGain[j] = gain[j] - 27.0;
            } else if (profileModel.startsWith("Dion 5")) {
                gain[j] += GainL_compensate_dion5[j];
                lowerGain[j] = gain[j] - 22.0;
            }
        }
        // Channels 0 and 1 are raised by 3 and channels 5 to 15 lowered by 3 in both rows;
        // channels 2 to 4 stay unchanged.
        for (int j = 0; j < 2; j++) {
            gain[j] += 3.0;
            lowerGain[j] += 3.0;
        }
        for (int j = 5; j < 16; j++) {
            gain[j] -= 3.0;
            lowerGain[j] -= 3.0;
        }
        prescription[0] = gain;
        prescription[1] = lowerGain;
        return prescription;
    }

    public static double[][] getPrescriptionArrayGain_6Freq(String profileModel, SparseIntArray calibrationChartItemArray) {
        MdlUserInfo userInfo = MyApp.instance.getUserInfo();
        boolean hasUsedHearingAid = userInfo.haseWearingHAExperience;
        // isMale is true only when the stored sex equals the backend_man resource text.
        boolean isMale = TextUtils.equals(userInfo.sex, ResUtil.getString(R.string.backend_man));
        return getPrescriptionArrayGain_6Freq(profileModel, calibrationChartItemArray, hasUsedHearingAid, isMale);
    }

    /**
     * The offset starts at 0 for male or -2 for female. It drops by 3 without prior hearing-aid
     * experience and by 3 more when both ears are connected, so a first-time female binaural user
     * gets -8.
     */
    public static double[][] getPrescriptionArrayGain_6Freq(String profileModel, SparseIntArray calibrationChartItemArray, boolean hasUsedHearingAid, boolean isMale) {
        double[] targetGain = getPrescriptionArray_6Freq(profileModel, calibrationChartItemArray);
        int offset;
        if (isMale) {
            offset = 0;
        } else {
            offset = -2;
        }
        if (!hasUsedHearingAid) {
            offset -= 3;
        }
        //双耳同时连接
        if (BluetoothHelper.isLeftConnected() && BluetoothHelper.isRightConnected()) {
            offset -= 3;
        }
        double[] gainRatio = {0.25, 0.23, 0.41, 0.39, 0.41, 0.51, 0.48, 0.46, 0.42, 0.43, 0.5, 0.4, 0.38, 0.36, 0.32, 0.29};
        int[] gainBase = {-15, -20, -18, -11, -4, -9, -8, -11, -7, -8, -8, -1, -5, -5, -9, -14};
        int length = targetGain.length;
        for (int j = 0; j < length; j++) {
            // Example for channel 0 with threshold 60, a male experienced user and one ear:
            // 0.25*60-15+0 = 0. Later steps add 18 (first three channels), then the model table
            // and 3.
            targetGain[j] = gainRatio[j] * targetGain[j] + gainBase[j] + offset;
        }
        // The last three channels drop by 15 and the first three rise by 18.
        for (int j = length - 3; j < length; j++) {
            targetGain[j] -= 15.0;
        }
        for (int j = 0; j < 3; j++) {
            targetGain[j] += 18.0;
        }
        int[] dion3Compensate = {5, 5, -4, 8, -5, -5, -4, -1, 0, 3, 0, 0, -8, -8, -3, 0};
        int[] dion5Compensate = {5, 5, -4, 5, -5, -5, -5, 3, 3, 0, 0, 0, -8, -8, -3, 0};
        // Both prefixes add their own table plus 3; any other name gets neither adjustment.
        for (int j = 0; j < length; j++) {
            if (profileModel.startsWith("Dion 3")) {
                targetGain[j] += dion3Compensate[j];
                targetGain[j] += 3.0;
            } else if (profileModel.startsWith("Dion 5")) {
                targetGain[j] += dion5Compensate[j];
                targetGain[j] += 3.0;
            }
        }
        // Only names starting with the second prefix subtract this table from the target, and this
        // happens before lower gain is derived. Lower gain is the target minus 21 for channels 0
        // to 2 and minus 19 for the rest. For other names, lowerGain keeps its zeros.
        int[] dion5Reduce = {4, 4, 10, 8, 9, 9, 12, 9, 4, 0, 8, 16, 16, -2, -5, 0};
        double[] lowerGain = new double[length];
        for (int j = 0; j < length; j++) {
            if (profileModel.startsWith("Dion 3")) {
                lowerGain[j] = targetGain[j] - (j < 3 ? 21 : 19);
            } else if (profileModel.startsWith("Dion 5")) {
                targetGain[j] -= dion5Reduce[j];
                lowerGain[j] = targetGain[j] - (j < 3 ? 21 : 19);
            }
        }
        double[][] prescription = (double[][]) Array.newInstance(double.class, 2, 16);
        prescription[0] = targetGain;
        prescription[1] = lowerGain;
        return prescription;
    }

    /**
     * Writes estimated 250 Hz and 6000 Hz entries back into the caller's array, so the caller sees
     * them afterwards. A stored 0 counts as missing.
     */
    private static double[] getPrescriptionArray_6Freq(String profileModel, SparseIntArray calibrationChartItemArray){
        double[] Gain6FreqList = new double[FREQUENCY_LIST_2.length];
        if (calibrationChartItemArray.get(FREQUENCY_LIST_2[0]) == 0) {
            ToastUtil.debug("HZ 250 不存在，需要赋予默认值");
            // Example: 500→40 and 1000→60 give 40*0.75+60*0.25 = 45, and the int cast truncates
            // any fraction.
            int tempIntensity = (int) (calibrationChartItemArray.get(FREQUENCY_LIST_2[1]) * 0.75 + calibrationChartItemArray.get(FREQUENCY_LIST_2[2]) * 0.25);
            calibrationChartItemArray.put(FREQUENCY_LIST_2[0], tempIntensity);
        }

        if (calibrationChartItemArray.get(FREQUENCY_LIST_2[FREQUENCY_LIST_2.length-1]) == 0) {
            ToastUtil.debug("HZ 6K 不存在，需要赋予默认值");
            // The 2000 Hz value is weighted 0.2 and the 4000 Hz value 0.8, so 50 and 70 give 66.
            int tempIntensity = (int) (calibrationChartItemArray.get(FREQUENCY_LIST_2[3]) * 0.2 + calibrationChartItemArray.get(FREQUENCY_LIST_2[4]) * 0.8);
            calibrationChartItemArray.put(FREQUENCY_LIST_2[FREQUENCY_LIST_2.length-1], tempIntensity);
        }

        for (int j = 0; j < Gain6FreqList.length; j++) {
            Gain6FreqList[j] = calibrationChartItemArray.get(FREQUENCY_LIST_2[j]);
        }

        //由6个频点推出16个通道的数值
        double[] targetGain = new double[16];
        // Channels 2 and 3 take the 1000 Hz value, channel 5 the 2000 Hz value, channel 9 the 4000
        // Hz value and channel 12 the 6000 Hz value. Channel 0 averages 250 and 500, and channels
        // 1 and 4 are midpoints.
        targetGain[2] = Gain6FreqList[2];
        targetGain[3] = Gain6FreqList[2];
        targetGain[5] = Gain6FreqList[3];
        targetGain[9] = Gain6FreqList[4];
        targetGain[12] = Gain6FreqList[5];
        targetGain[0] = ((Gain6FreqList[0] + Gain6FreqList[1]) / 2);
        targetGain[1] = ((targetGain[0] + targetGain[2]) / 2);
        targetGain[4] = ((targetGain[2] + targetGain[5]) / 2);
        int freq = 2375;
        //在相邻两个频点之间线性插值，freq为通道频率
        targetGain[6] = getTargetValInStraightLine(2000, Gain6FreqList[3], 4000, Gain6FreqList[4], freq);
        freq = 2875;
        targetGain[7] = getTargetValInStraightLine(2000, Gain6FreqList[3], 4000, Gain6FreqList[4], freq);
        freq = 3375;
        targetGain[8] = getTargetValInStraightLine(2000, Gain6FreqList[3], 4000, Gain6FreqList[4], freq);

        freq = 4375;
        targetGain[10] = getTargetValInStraightLine(4000, Gain6FreqList[4], 6000, Gain6FreqList[5], freq);
        freq = 5125;
        targetGain[11] = getTargetValInStraightLine(4000, Gain6FreqList[4], 6000, Gain6FreqList[5], freq);

        //8000HZ按92.5取值
        freq = 6625;
        // Above 6000 Hz, 92.5 serves as the 8000 Hz endpoint. At 8125 the target lies beyond that
        // endpoint, so the line is extended past it.
        targetGain[13] = getTargetValInStraightLine(6000, Gain6FreqList[5], 8000, 92.5, freq);
        freq = 7375;
        targetGain[14] = getTargetValInStraightLine(6000, Gain6FreqList[5], 8000, 92.5, freq);
        freq = 8125;
        targetGain[15] = getTargetValInStraightLine(6000, Gain6FreqList[5], 8000, 92.5, freq);
        ToastUtil.debug("------------6通道平滑:%s", Arrays.toString(targetGain));
        return targetGain;
    }

    public static String getPrescriptionHZVersion(ChipProfileModel.Side side){
        // Returns "v2" for the 6-frequency layout and "v1" otherwise, including when the side has
        // no profile.
        return checkCurrentIs6HZ(side) ? "v2" : "v1";
    }

    public static String getPrescriptionHZVersion(){
        ChipProfileModel.Side side = ChipProfileModel.Side.Left;
        // The right side is used whenever isRightConnected is true.
        if(BluetoothHelper.isRightConnected()){
            side = ChipProfileModel.Side.Right;
        }
        return getPrescriptionHZVersion(side);
    }

    public static String getVolumeStr(int rawVolume){
        return String.valueOf(formatVolume(rawVolume));
    }

    //用于显示多出来的信息
    public static String getVolumeStrUserDebug(int rawVolume){
        // There is no clamping here, unlike getVolumeStr, so 20 gives 150 and -12 gives -10.
        return String.valueOf(((rawVolume)+10) * 5);
    }

    /**
     * The reported level is used when it is above 0. Otherwise a configured device gets an
     * estimate from average voltage and an unconfigured one gets -1. An ArkException is reported
     * to the crash reporter and yields 0.
     */
    public static int neatenBattery(ChipProfileModel model) {
        int targetUIBattery = 0;
        try {
            targetUIBattery = model.wirelessControl.getBatteryLevel();
            ToastUtil.debug("获取电量 targetUIBattery1：%d", targetUIBattery);
            if (targetUIBattery <= 0) {
                if (model.isConfigured) {
                    //根据电池平均电压估算电量
                    double averageVoltage = model.product.getBatteryAverageVoltage();
                    ToastUtil.debug("获取电量 getBatteryAverageVoltage：%.2f", averageVoltage);
                    // Each band maps its own voltage range to roughly 0 to 100, and each divisor
                    // is the band width in double arithmetic. Voltages above 1.22 are capped, so
                    // they give about 100.
                    if (averageVoltage > 1.19) {
                        targetUIBattery = (int)((Math.min(averageVoltage, 1.22) - 1.19) / 0.030000000000000027 * 100);
                    } else if (averageVoltage > 1.15) {
                        targetUIBattery = (int)((averageVoltage - 1.15) / 0.040000000000000036 * 100);
                    } else if (averageVoltage > 0.89) {
                        targetUIBattery = (int)((averageVoltage - 0.89) / 0.2599999999999999 * 100);
                    } else {
                        // At or below 0.89 V, the reported level is read again instead of being
                        // estimated.
                        targetUIBattery = model.wirelessControl.getBatteryLevel();
                    }
                    ToastUtil.debug("获取电量 targetUIBattery2：%d", targetUIBattery);

                } else {
                    //没有配置过的耳机返回-1
                    targetUIBattery = -1;
                }
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            targetUIBattery = 0;
        }
        return targetUIBattery;
    }

    /**
     *
     * @param volume UI上的刻度值
     * @return 对应固件的 [-10, 10]
     */
    public static int neatenVolume(int volume) {
        ToastUtil.debug("volume111:%d", volume);
        // Integer division truncates toward zero: 46 gives -10, 47 gives (47-66)/2 = -9, 67 gives
        // 0, and 86 gives 10.
        volume = volume < 46 ? -10 : (volume > 86 ? 10 : (volume-66)/2);
        return volume;
    }


    /**
     * Writes the four battery points in descending order (254, 248, 236, 220) and an alert
     * threshold of 13 into the model's system parameters.
     */
    public static void raiseBatteryThreshold(ChipProfileModel model) {
        getChipSystemParameter(model, R.string.sdk_battery_pointA_id).setValue(254);
        getChipSystemParameter(model, R.string.sdk_battery_pointB_id).setValue(248);
        getChipSystemParameter(model, R.string.sdk_battery_pointC_id).setValue(236);
        getChipSystemParameter(model, R.string.sdk_battery_pointD_id).setValue(220);
        getChipSystemParameter(model, R.string.sdk_LowBatteryAlertThreshold_param_id).setValue(13);
    }

    public static List<String> getChatXLabels(boolean is6HZ) {
        return is6HZ ? ChipConstant.CALIBRATION_CHART_X_6_HZ : ChipConstant.CALIBRATION_CHART_X_4_HZ;
    }

    /**
     * This varargs overload substitutes format arguments into the id, like getChipCurrentParameter
     * does for the current memory.
     */
    public static Parameter getChipSystemParameter(ChipProfileModel model, @StringRes int idRes, Object... format) {
        String id = ResUtil.getString(idRes, format);
        return model.systemParameters.getById(id);
    }

    public static int getChipSystemParameterValue(ChipProfileModel model, @StringRes int idRes, Object... format) {
        Parameter parameter = getChipSystemParameter(model, idRes, format);
        return parameter.getValue();
    }

    public static int getCrossoverFrequencyLabelFromIndex(int crossoverFrequencyIndex) {
        // Index 1 gives 375 and index 2 gives 625, so each step adds 250; index 0 gives 125.
        return (crossoverFrequencyIndex - 1) * 250 + 375;
    }

    //返回两点确定的直线上targetFreq处的值
    private static double getTargetValInStraightLine(int leftFreq, double leftVal, int rightFreq, double rightVal, int targetFreq) {
        // Linear interpolation through two points. Equal frequencies divide by a zero double,
        // which gives Infinity or NaN instead of throwing.
        return (double) (targetFreq - leftFreq) * (double) 1 / (double) (rightFreq - leftFreq) * (rightVal - leftVal) + leftVal;
    }

    //是否显示听阈值
    public static boolean checkShowHearingDB(int hearingLevel) {
        // Strictly above 40, so a level of 40 returns false.
        return hearingLevel > 40;
    }
}
