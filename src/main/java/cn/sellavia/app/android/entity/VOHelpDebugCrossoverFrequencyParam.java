package cn.sellavia.app.android.entity;

// 辅调 分音带
public class VOHelpDebugCrossoverFrequencyParam {
    /**
     * Position of the crossover point; freqVal holds its frequency.
     */
    public int freqIndex;
    /** value of freq */
    public int freqVal;
    /** 是否选中频点值 */
    public boolean isCheck;
}
