/*
 * Drives the left aid's factory spot-check screen from start to finish and reads back what each
 * control wrote into the aid's current memory. One test walks the controls in a fixed order, and
 * later checks depend on earlier writes. The rejected gain input relies on the 35 written just
 * before it. Full-gain mode overrides the AGCO and mic mode that test-gain mode set. Each press
 * waits a time that suits the action, with the longest waits for actions that write many
 * parameters.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;

/** The factory spot check: AGCO and volume sliders, set gain, test-gain and full-gain modes, all crossover frequencies. */
@RunWith(RobolectricTestRunner.class)
public class SpotCheckActivityTest {

    /**
     * Reads one parameter from the left aid's memory slot that the app's left profile marks as
     * current. It returns an Integer, so the checks compare it against Integer.valueOf.
     */
    private static Integer cur(String id) {
        return Fitter.current(Aids.left(), Fitter.memory(ChipProfileModel.Side.Left), id);
    }

    /**
     * Clicks the view, then waits the given milliseconds so the writes it starts can reach the aid
     * before the caller reads them.
     */
    private static void press(Activity a, int id, long settle) {
        a.findViewById(id).performClick();
        AppRun.settle(settle);
    }

    @Test
    public void eachSpotCheckActionWritesTheAid() {
        Activity a = Fitter.tool("13800001461", R.id.tvSpotCheck, Aids.left());
        assertEquals(SpotCheckActivity.class, a.getClass());
        Aids.Aid aid = Aids.left();
        // The aid starts with AGCO gain 3, and the label shows it unchanged.
        assertEquals("AGCO:3", ((TextView) a.findViewById(R.id.tvAgco)).getText().toString());

        Fitter.drag(a.findViewById(R.id.sbAgco), 12);
        AppRun.settle(2000);
        // The AGCO bar's progress is written as it is, so 12 on the bar is 12 in the aid.
        assertEquals(Integer.valueOf(12), cur("X_AGCO_Gain"));
        assertEquals("AGCO:12", ((TextView) a.findViewById(R.id.tvAgco)).getText().toString());
        Fitter.drag(a.findViewById(R.id.sbVolume), 15); // 66 + 2 a step from the middle
        // Progress 15 is five steps above the middle 10, so 66 + 5 × 2 = 76.
        assertEquals(76, aid.volume);

        ((EditText) a.findViewById(R.id.etGain)).setText("5"); // every band's G35 and G95 at 30 + 5
        press(a, R.id.tvWriteGain, 3000);
        // All 16 bands get both the low-level and the high-level gain.
        for (int i = 0; i < 16; i++) {
            assertEquals(Integer.valueOf(35), cur("X_WDRC_LowLevelGain[" + i + "]"));
            assertEquals(Integer.valueOf(35), cur("X_WDRC_HighLevelGain[" + i + "]"));
        }
        ((EditText) a.findViewById(R.id.etGain)).setText("-"); // not a number: nothing written
        press(a, R.id.tvWriteGain, 1000);
        // Band 0 still holds the earlier 35, so the rejected input wrote nothing.
        assertEquals(Integer.valueOf(35), cur("X_WDRC_LowLevelGain[0]"));

        press(a, R.id.tvTestGainMode, 4000); // AGCO 25, mics swapped in mode 5, WDRC/EQ/NR/FBC off
        assertEquals(Integer.valueOf(25), cur("X_AGCO_Gain"));
        assertEquals(Integer.valueOf(1), Fitter.system(aid, "X_FE_MicSwap"));
        assertEquals(Integer.valueOf(5), cur("X_FE_MicMode"));
        for (String off : new String[]{"X_WDRC_Enable", "X_EQ_Enable", "X_NR_Enable", "X_FBC_Enable"}) assertEquals(off, Integer.valueOf(0), cur(off));

        press(a, R.id.tvFullGainMode, 8000); // AGCO 30, mic mode 3, volume 86, both shown on the sliders
        assertEquals(Integer.valueOf(30), cur("X_AGCO_Gain"));
        assertEquals(Integer.valueOf(3), cur("X_FE_MicMode"));
        assertEquals(86, aid.volume);
        assertEquals(30, ((SeekBar) a.findViewById(R.id.sbAgco)).getProgress());
        // Volume 86 maps back to progress 20, since 66 + (20 − 10) × 2 = 86.
        assertEquals(20, ((SeekBar) a.findViewById(R.id.sbVolume)).getProgress());
        assertEquals("Volume:100", ((TextView) a.findViewById(R.id.tvVolume)).getText().toString());

        press(a, R.id.tvWriteAllCF, 15000); // slots 1,3,5…29; gains 30; kneepoints 35/95 less 20
        // There are 15 crossover slots, and slot i holds 2i + 1, so slot 0 is 1 and slot 14 is 29.
        for (int i = 0; i < 15; i++) assertEquals(Integer.valueOf(2 * i + 1), cur("X_WDRC_CrossoverFrequency[" + i + "]"));
        assertEquals(Integer.valueOf(30), cur("X_WDRC_LowLevelGain[3]"));
        // Kneepoints are stored 20 below the nominal level: 35 − 20 = 15 and 95 − 20 = 75.
        assertEquals(Integer.valueOf(15), cur("X_WDRC_LowLevelThreshold[3]"));
        assertEquals(Integer.valueOf(75), cur("X_WDRC_HighLevelThreshold[3]"));
    }
}
