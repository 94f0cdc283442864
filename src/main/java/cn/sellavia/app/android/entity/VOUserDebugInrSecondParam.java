/*
 * Holds one band's impulse-noise settings: an enable flag, onset, offset and absolute thresholds
 * and a reduction ratio, plus frequency label, index and selection flag. The five-argument
 * constructor fills only the settings, so freq stays null, index 0 and isCheck false.
 */
package cn.sellavia.app.android.entity;

public class VOUserDebugInrSecondParam {
    // true-打开 false-关闭
    public boolean enable;
    public int onsetThreshold;
    public int offsetThreshold;
    public int impulseReductionRatio;
    public int absoluteThreshold;
    public String freq;
    public long index;
    public boolean isCheck;

    public VOUserDebugInrSecondParam() {}

    public VOUserDebugInrSecondParam(boolean enable, int onsetThreshold, int offsetThreshold,
            int impulseReductionRatio, int absoluteThreshold) {
        this.enable = enable;
        this.onsetThreshold = onsetThreshold;
        this.offsetThreshold = offsetThreshold;
        this.impulseReductionRatio = impulseReductionRatio;
        this.absoluteThreshold = absoluteThreshold;
    }
}
