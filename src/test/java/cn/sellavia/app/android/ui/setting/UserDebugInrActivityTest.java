/*
 * Opens the INR and attack/release editor through the parameter editor's INR button on the left
 * aid. It checks each edit in the aid's current memory and in the editor's two band lists. In the
 * first list, the ticked attack and release columns of the picked bands are set together from one
 * shared step. In the second list, each INR setting of the picked band has its own step slider and
 * its own Set button. Checks on bands that were not picked show that only the picked rows are
 * written.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.user.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;

/** The INR / attack-release editor, reached from the parameter editor's INR button. */
@RunWith(RobolectricTestRunner.class)
public class UserDebugInrActivityTest {

    /**
     * Position 0 is the header, so band n is at position n + 1. If the row is not laid out, this
     * returns null and the caller fails.
     */
    private static View row(Activity a, int list, int item) {
        return ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(item + 1); // first row under the header
    }

    private static String cell(Activity a, int list, int item, int id) {
        return ((TextView) row(a, list, item).findViewById(id)).getText().toString();
    }

    /** The Set button next to a step label. */
    private static void setBeside(Activity a, int label) {
        // Searches for the Set caption only inside the label's parent, because the screen has more
        // than one Set button.
        Screens.tap((ViewGroup) a.findViewById(label).getParent(), a.getString(R.string.set));
        AppRun.settle(1500);
    }

    @Test
    public void attackReleaseAndInrSettingsWriteTheTickedBands() {
        Activity debug = Fitter.tool("13800001421", R.id.tvUserDebug, Aids.left());
        Screens.tap(debug, "INR");
        Activity a = AppRun.follow(debug);
        assertEquals(UserDebugInrActivity.class, a.getClass());
        Aids.Aid aid = Aids.left();
        int m = Fitter.memory(ChipProfileModel.Side.Left);
        assertEquals("4", cell(a, R.id.inrRecyclerView, 0, R.id.tvOnset));      // onset 34 shown less 30
        assertEquals("65", cell(a, R.id.inrRecyclerView, 0, R.id.tvAbsoluteThreshold)); // 45 shown plus 20

        // attack/release: AGCO attack and compressor release of bands 0 and 5 to step 3 (2^3 = 8 shown)
        a.findViewById(R.id.tvCheckAgcoAttackTime).performClick();
        a.findViewById(R.id.tvCheckCompressorReleaseTime).performClick();
        row(a, R.id.firstRecyclerView, 0).performClick();
        row(a, R.id.firstRecyclerView, 5).performClick();
        // Progress 3 is the value stored in the aid, and the list shows 2^3 = 8.
        Fitter.drag(a.findViewById(R.id.sbFirstStep), 3);
        Screens.tap(a, a.getString(R.string.set));
        AppRun.settle(1500);
        for (int band : new int[]{0, 5}) {
            assertEquals(Integer.valueOf(3), Fitter.current(aid, m, "X_WDRC_LimitAttackTime[" + band + "]"));
            assertEquals(Integer.valueOf(3), Fitter.current(aid, m, "X_WDRC_PrimaryReleaseTime[" + band + "]"));
            // Limit release was not ticked, so bands 0 and 5 keep 10.
            assertEquals(Integer.valueOf(10), Fitter.current(aid, m, "X_WDRC_LimitReleaseTime[" + band + "]"));
        }
        // Band 1 was not picked, so its attack time keeps 1.
        assertEquals(Integer.valueOf(1), Fitter.current(aid, m, "X_WDRC_LimitAttackTime[1]"));
        assertEquals("8", cell(a, R.id.firstRecyclerView, 5, R.id.tvAgcoAttack));

        // INR: band 2 on, its onset, offset, impulse ratio and absolute threshold
        row(a, R.id.inrRecyclerView, 2).performClick();
        Screens.tap(a, "INR on");
        AppRun.settle(1500);
        assertEquals(Integer.valueOf(1), Fitter.current(aid, m, "X_WDRC_INR_Enable[2]"));
        // Band 3 was not picked and stays off.
        assertEquals(Integer.valueOf(0), Fitter.current(aid, m, "X_WDRC_INR_Enable[3]"));
        assertEquals("打开", cell(a, R.id.inrRecyclerView, 2, R.id.tvEnable));
        // Each row holds the step bar, step label, progress, shown value, parameter and list cell.
        // The progress is written raw, and the shown value converts it: onset and offset are shown
        // less 30, the ratio plus 1, and the absolute threshold plus 20.
        Object[][] steps = {{R.id.sbOnSetStep, R.id.tvOnSetStep, 40, "10", "X_WDRC_INR_OnsetThreshold", R.id.tvOnset},
                {R.id.sbOffsetStep, R.id.tvOffsetStep, 35, "5", "X_WDRC_INR_OffsetThreshold", R.id.tvOffset},
                {R.id.sbImpulseReductionRatioStep, R.id.tvImpulseReductionRatioStep, 5, "6", "X_WDRC_INR_ImpulseReductionRatio", R.id.tvImpulseReductionRatio},
                {R.id.sbAbsoluteThresholdStep, R.id.tvAbsoluteThresholdStep, 50, "70", "X_WDRC_INR_AbsoluteThreshold", R.id.tvAbsoluteThreshold}};
        for (Object[] s : steps) {
            Fitter.drag(a.findViewById((Integer) s[0]), (Integer) s[2]);
            // Compares with true so that the label's own text becomes the failure message.
            assertEquals(((TextView) a.findViewById((Integer) s[1])).getText().toString(), true,
                    ((TextView) a.findViewById((Integer) s[1])).getText().toString().endsWith(":" + s[3]));
            setBeside(a, (Integer) s[1]);
            // Only band 2, the picked row, is read back from the aid.
            assertEquals(s[4].toString(), s[2], Fitter.current(aid, m, s[4] + "[2]"));
            assertEquals(s[3], cell(a, R.id.inrRecyclerView, 2, (Integer) s[5]));
        }
        Screens.tap(a, "INR off");
        AppRun.settle(1500);
        // INR off clears band 2's enable again.
        assertEquals(Integer.valueOf(0), Fitter.current(aid, m, "X_WDRC_INR_Enable[2]"));
    }
}
