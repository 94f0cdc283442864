package cn.sellavia.app.android.entity;

/**
 * 请帮我调试模块 16个频点参数实体类
 */

public class VOHelpDebug16ItemParam {

    //序号
    public long index;

    //中心频率
    public String freq;

    /**
     * Like g35 and MPO, this defaults to 0 until set.
     */
    public int g95;

    public int g35;

    //最大功率输出
    public int MPO;

    //是否有调整这条
    public boolean isCheck;

}
