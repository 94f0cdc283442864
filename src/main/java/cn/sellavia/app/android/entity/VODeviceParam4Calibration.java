/*
 * Holds per-band g35, g95 and MPO values, each a 16-entry int array, for a calibration write.
 * checkAndResetDataBeforeWrite reports all three arrays through ToastUtil, then replaces every
 * entry with the value returned by the matching ChipUtil range check.
 */
package cn.sellavia.app.android.entity;

import cn.sellavia.app.android.ha.util.ChipUtil;

import app.resources.util.ToastUtil;

import java.util.Arrays;

/**
 * 出参
 */
public class VODeviceParam4Calibration {
    /**
     * g35
     */
    public int[] g35 = new int[16];
    /**
     * g95
     */
    public int[] g95 = new int[16];
    /**
     * MPO
     */
    public int[] MPO = new int[16];

    public void checkAndResetDataBeforeWrite() {
        ToastUtil.info("调整--------g35:%s", Arrays.toString(g35));
        ToastUtil.info("调整--------g95:%s", Arrays.toString(g95));
        ToastUtil.info("调整--------MPO:%s", Arrays.toString(MPO));
        // The loop runs to a fixed 16 rather than the array length, so each array must keep at
        // least 16 entries or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 16; i++) {
            g35[i] = ChipUtil.checkSetG35Range(g35[i]);
            g95[i] = ChipUtil.checkSetG95Range(g95[i]);
            MPO[i] = ChipUtil.checkSetMPORange(MPO[i]);
        }
    }
}
