/*
 * Opens the threshold editor through Fitter with the left aid connected. It steps the ticked bands
 * with the step bar and the minus button, then uses the Set buttons to write one value to all 16
 * bands. Last, it checks that out-of-range and empty entries are refused. cell reads a shown band
 * row past the list header, and enter types a value and taps the Set next to that field. Shown
 * thresholds run 20 above the aid's values, and shown gains run 30 below them.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.user.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The kneepoint threshold / gain editor: ticked bands stepped, or one value for all 16 bands, within 0-90. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to show the band list under the inputs
public class ModifyThresholdActivityTest {

    private static String cell(Activity a, int item, int id) {
        RecyclerView r = a.findViewById(R.id.lowUpperThreadRecyclerView);
        // Layout position 0 is the list header, so band n sits at position n + 1.
        return ((TextView) r.getLayoutManager().findViewByPosition(item + 1).findViewById(id)).getText().toString();
    }

    private static void enter(Activity a, int edit, String value) {
        EditText e = a.findViewById(edit);
        e.setText(value);
        // Set is looked for only inside the field's parent, so the button beside this field is hit
        // and not another field's Set.
        Screens.tap((ViewGroup) e.getParent(), a.getString(R.string.set));
        AppRun.settle(1500);
    }

    @Test
    public void tickedBandsStepAndAllBandsTakeAnEnteredValue() {
        Activity a = Fitter.tool("13800001441", R.id.tvLowerUpperThreshold, Aids.left());
        assertEquals(ModifyThresholdActivity.class, a.getClass());
        Aids.Aid aid = Aids.left();
        int m = Fitter.memory(ChipProfileModel.Side.Left);
        assertEquals("70", cell(a, 0, R.id.tvLower)); // the aid's 50, shown plus 20
        assertEquals("110", cell(a, 0, R.id.tvUpper));

        RecyclerView r = a.findViewById(R.id.lowUpperThreadRecyclerView);
        // Positions 1 and 2 tick bands 0 and 1.
        r.getLayoutManager().findViewByPosition(1).performClick();
        r.getLayoutManager().findViewByPosition(2).performClick();
        // This chooses the lower threshold as what the step buttons change, which is why
        // HighLevelThreshold[1] stays at 90 (shown 110).
        a.findViewById(R.id.tvCheckLowerThreshold).performClick();
        // With a step of 5, one minus takes the ticked band 1 from 50 to 45, shown as 65; band 2
        // was not ticked and stays 50.
        Fitter.drag(a.findViewById(R.id.sbLowUpperThresholdStep), 5);
        Screens.tap(a, "−");
        AppRun.settle(1500);
        assertEquals(Integer.valueOf(45), Fitter.current(aid, m, "X_WDRC_LowLevelThreshold[1]"));
        assertEquals(Integer.valueOf(50), Fitter.current(aid, m, "X_WDRC_LowLevelThreshold[2]"));
        assertEquals(Integer.valueOf(90), Fitter.current(aid, m, "X_WDRC_HighLevelThreshold[1]"));
        assertEquals("65", cell(a, 1, R.id.tvLower));

        // Gains go to the aid 30 higher than entered: 10 becomes 40, and -5 below becomes 25.
        enter(a, R.id.etG35, "10");
        enter(a, R.id.etG95, "-5");
        // The upper threshold goes to the aid 20 lower than entered, 100 becomes 80, and every one
        // of the 16 bands takes it.
        enter(a, R.id.etUpperThreshold, "100");
        for (int i = 0; i < 16; i++) {
            assertEquals(Integer.valueOf(40), Fitter.current(aid, m, "X_WDRC_LowLevelGain[" + i + "]"));
            assertEquals(Integer.valueOf(25), Fitter.current(aid, m, "X_WDRC_HighLevelGain[" + i + "]"));
            assertEquals(Integer.valueOf(80), Fitter.current(aid, m, "X_WDRC_HighLevelThreshold[" + i + "]"));
        }
        // Band 5 was never ticked, yet it shows the all-band value.
        assertEquals("100", cell(a, 5, R.id.tvUpper));

        // out of range (0-90 on the aid): refused, nothing written
        enter(a, R.id.etG35, "61");
        // 61 would be 91 on the aid, above 90.
        assertTrue(ShadowToast.showedToast("参数超出范围"));
        // 19 would be -1 on the aid, below 0.
        enter(a, R.id.etLowerThreshold, "19");
        enter(a, R.id.etG95, ""); // an empty field is refused too
        // The values written before the refused entries are still in place, so nothing was written
        // by any of the three.
        assertEquals(Integer.valueOf(40), Fitter.current(aid, m, "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(25), Fitter.current(aid, m, "X_WDRC_HighLevelGain[0]"));
        assertEquals(Integer.valueOf(45), Fitter.current(aid, m, "X_WDRC_LowLevelThreshold[1]"));
    }
}
