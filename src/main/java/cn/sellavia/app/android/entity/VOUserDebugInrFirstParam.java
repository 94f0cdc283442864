/*
 * Holds one band's AGCO and compressor attack and release values, each with its own check flag,
 * plus index, frequency label and row selection flag. The four-argument constructor sets only the
 * timing values, so flags stay false, index stays 0 and freq stays null.
 */
package cn.sellavia.app.android.entity;

// 调整inr 极限处理参数
public class VOUserDebugInrFirstParam {
    public int agcoAttack;
    public int agcoRelease;
    public int compressorAttack;
    public int compressorRelease;

    public boolean agcoAttackCheck;
    public boolean agcoReleaseCheck;
    public boolean compressorAttackCheck;
    public boolean compressorReleaseCheck;

    public long index;
    // frequency
    public String freq;

    public boolean isCheck;

    public VOUserDebugInrFirstParam() {}

    public VOUserDebugInrFirstParam(int agcoAttack, int agcoRelease, int compressorAttack,
            int compressorRelease) {
        this.agcoAttack = agcoAttack;
        this.agcoRelease = agcoRelease;
        this.compressorAttack = compressorAttack;
        this.compressorRelease = compressorRelease;
    }
}
