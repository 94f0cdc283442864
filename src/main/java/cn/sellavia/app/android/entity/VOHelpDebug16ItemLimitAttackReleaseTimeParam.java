/*
 * One band row of limit attack and release times with a selection flag.
 */
package cn.sellavia.app.android.entity;

// 辅调 16频点 limit时间
public class VOHelpDebug16ItemLimitAttackReleaseTimeParam {
    public long index;
    public String freq;
    public int attack;
    public int release;
    public boolean isCheck;
}
