/*
 * Runs the left aid's 6-band preset screen through its four presets and checks what each one
 * writes into the current memory. Each preset is tapped by its button label, and written() waits
 * out the progress dialog before the aid is read. The threshold and crossover checks also expect
 * low-level gain 30. The factory reset is checked against a prescription computed here from the
 * same tables and prescription method the app code exposes.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipConstant;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.user.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The "6-band update" preset writer: crossover slots, MPO limits, kneepoints and the flagged factory reset go to the aid. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareActivityTest {

    private static Integer cur(String id) {
        return Fitter.current(Aids.left(), Fitter.memory(ChipProfileModel.Side.Left), id);
    }

    @Test
    public void eachPresetIsWrittenToTheAid() {
        Activity a = Fitter.tool("13800001471", R.id.tvFreq6UpdateFirmware, Aids.left());
        assertEquals(UpdateFirmwareActivity.class, a.getClass());
        Screens.tap(a, a.getString(R.string.mpo_wdrc_expansion));
        written();
        // The MPO table is stored 60 below its listed values.
        for (int i = 0; i < 16; i++) assertEquals(Integer.valueOf(ChipConstant.MPO_6_HZ[i] - 60), cur("X_WDRC_ChannelOutputLimit[" + i + "]"));

        Screens.tap(a, a.getString(R.string.lower_upper_threshold));
        written();
        for (int i = 0; i < 16; i++) {
            // Both kneepoint tables are stored 20 below their listed values.
            assertEquals(Integer.valueOf(ChipConstant.LOWER_THRESHOLD_6_HZ[i] - 20), cur("X_WDRC_LowLevelThreshold[" + i + "]"));
            assertEquals(Integer.valueOf(ChipConstant.UPPER_THRESHOLD_6_HZ[i] - 20), cur("X_WDRC_HighLevelThreshold[" + i + "]"));
            assertEquals(Integer.valueOf(30), cur("X_WDRC_LowLevelGain[" + i + "]"));
        }

        // an unwritten edit of slot 3 in the app's copy: the preset puts the 6-band slots back
        cn.sellavia.app.android.ha.util.ChipUtil.getChipCurrentParameter(app.bluetooth.BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left), R.string.sdk_crossover_frequency_param_id, 3).setValue(12);
        // Slot 3 was changed to 12 only in the app's profile copy, and the preset must still write
        // the table value into the aid.
        Screens.tap(a, a.getString(R.string.crossover_frequency));
        written();
        for (int i = 0; i < 15; i++) assertEquals(Integer.valueOf(ChipConstant._6_HZ_CROSSOVER_FREQ_INDEX[i]), cur("X_WDRC_CrossoverFrequency[" + i + "]"));
        assertEquals(Integer.valueOf(30), cur("X_WDRC_LowLevelGain[0]"));

        // Both choices are made before the reset is tapped, because the expected G95 is prescribed
        // for them.
        a.findViewById(R.id.rbWearYes).performClick();
        a.findViewById(R.id.rbMan).performClick();
        Screens.tap(a, a.getString(R.string.freq6_reset_factory));
        written();
        // G95 from the factory hearing levels, prescribed for an experienced man
        android.util.SparseIntArray db = new android.util.SparseIntArray();
        for (int i = 0; i < ChipConstant.RESET_FACTORY_HEARING_DB_DION3.length; i++) db.put(cn.sellavia.app.android.ha.util.ChipUtil.FREQUENCY_LIST_2[i], ChipConstant.RESET_FACTORY_HEARING_DB_DION3[i]);
        // The element [1][0] of the 6-frequency prescription is the G95 value compared with band
        // 0.
        double g95 = cn.sellavia.app.android.ha.util.ChipUtil.getPrescriptionArrayGain_6Freq(Aids.left().name, db, true, true)[1][0];
        // The aid holds the prescribed value plus 30, truncated by the int cast, so 12.7 would be
        // 42.
        assertEquals(Integer.valueOf((int) (g95 + 30)), cur("X_WDRC_HighLevelGain[0]"));
        assertEquals(Integer.valueOf(ChipConstant.LOWER_THRESHOLD_6_HZ[0] - 20), cur("X_WDRC_LowLevelThreshold[0]"));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // progress closed when the reset is done
    }

    /** Waits while the "writing to the device" progress shows. */
    private static void written() {
        AppRun.settle(1000);
        // Waits at most 30 more seconds after the first one, so a dialog that stays open ends the
        // wait after 31 seconds and the following asserts fail instead of hanging.
        for (int i = 0; i < 30 && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); i++) AppRun.settle(1000);
    }
}
