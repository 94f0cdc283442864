/*
 * One band row of lower and upper threshold values with a selection flag.
 */
package cn.sellavia.app.android.entity;

// 辅调 16频点 参数lower upper
public class VOHelpDebug16ItemLowerUpperThresholdParam {
    public long index;
    public String freq;
    public int lower;
    public int upper;
    public boolean isCheck;
}
