/*
 * Carries the values for a scene change: volume, microphone mode and swap, 16-entry g35 and g95
 * arrays, a 49-entry noise-suppression threshold array, noise-reduction strength and a 16-entry
 * expansion-enable array.
 */
package cn.sellavia.app.android.entity;

import java.util.Arrays;

/**
 * 出参
 */
public class VODeviceParam4ChangeScene {

    /**
     * 音量
     */
    public int volume;

    /**
     * 麦克风模式
     */
    public int micDirection;

    /**
     * 麦克风切换
     */
    public int micSwap;

    /**
     * g35
     */
    public int[] g35 = new int[16];
    /**
     * g95
     */
    public int[] g95 = new int[16];
    /**
     * 噪音抑制阈值
     */
    public int[] nrThreshold = new int[49];
    /**
     * 降噪强度
     */
    public int nr;
    /**
     * 扩展使能
     */
    public int[] expansionEnable = new int[16];

    @Override
    public String toString() {
        // The string covers volume, the two microphone fields, g35, g95 and nrThreshold; nr and
        // expansionEnable are left out.
        return "VODeviceParam4ChangeScene{" +
                "volume=" + volume +
                ", micDirection=" + micDirection +
                ", micSwap=" + micSwap +
                ", g35=" + Arrays.toString(g35) +
                ", g95=" + Arrays.toString(g95) +
                ", nrThreshold=" + Arrays.toString(nrThreshold) +
                '}';
    }
}
