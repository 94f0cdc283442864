/*
 * One band row: index, frequency label, g35, g95, MPO and selection flag.
 */
package cn.sellavia.app.android.entity;

// 辅调16频点 GMPO
public class VOHelpDebug16ItemG35G95MPOParam {
    public long index;
    public String freq;
    public int g35;
    public int g95;
    public int MPO;
    public boolean isCheck;
}
