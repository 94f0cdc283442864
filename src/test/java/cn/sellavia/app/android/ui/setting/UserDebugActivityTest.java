/*
 * Tests the full parameter editor on one aid per test. The first test drives every slider, switch
 * and mic-mode tab on the left aid from data tables. For each one it checks the label and the raw
 * value, read from either the system memory or the current memory slot. The second test uses the
 * right aid for the FBC and band presets, the whole-offset adjuster over ticked band rows and the
 * limit attack-time setter, and then opens the INR screen. Steps run in order, and later checks
 * rely on earlier writes, such as the whole offset starting from what the Strong preset left.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fitter's full parameter editor: each control writes the connected aid, and the screen shows what the aid holds. */
@RunWith(RobolectricTestRunner.class)
public class UserDebugActivityTest {

    /**
     * Returns a view's text; a missing id gives a NullPointerException and a view that is not a
     * TextView gives a ClassCastException.
     */
    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void everySliderSwitchAndMicModeWritesTheAid() {
        Activity a = Fitter.tool("13800001411", R.id.tvUserDebug, Aids.left());
        assertEquals(UserDebugActivity.class, a.getClass());
        Aids.Aid aid = Aids.left();
        int m = Fitter.memory(ChipProfileModel.Side.Left);
        // opened: what the aid holds, in the screen's units
        assertEquals("AGCO:3", label(a, R.id.tvAgco));
        assertEquals("Battery point A:1250", label(a, R.id.tvBatteryPointA));
        assertEquals("Low battery alert threshold:1130", label(a, R.id.tvLowBatteryAlertThreshold));
        // The two-mic tab starts selected, and the later front-mic click must clear it.
        assertTrue(a.findViewById(R.id.tvMicModeTwo).isSelected());

        // {bar, progress, label id, label shown, system memory?, parameter id (a [n] range is written to every index)}
        Object[][] sliders = {
                {R.id.sbLowBatteryAlertThreshold, 17, R.id.tvLowBatteryAlertThreshold, "1170", true, "X_SYS_LowBatteryAlertThreshold"},
                {R.id.sbLowBatteryAlertTimeout, 9, R.id.tvLowBatteryAlertTimeout, "90", true, "X_SYS_LowBatteryAlertTimeout"},
                {R.id.sbBatteryPointA, 240, R.id.tvBatteryPointA, "1200", true, "X_SYS_BatteryPointA"},
                {R.id.sbBatteryPointB, 230, R.id.tvBatteryPointB, "1150", true, "X_SYS_BatteryPointB"},
                {R.id.sbBatteryPointC, 220, R.id.tvBatteryPointC, "1100", true, "X_SYS_BatteryPointC"},
                {R.id.sbBatteryPointD, 200, R.id.tvBatteryPointD, "1000", true, "X_SYS_BatteryPointD"},
                {R.id.sbNrResponseRate, 5, R.id.tvNrResponseRate, "14", true, "X_NR_ResponseRate"},
                {R.id.sbFBCStartupTime, 4, R.id.tvFBCStartupTime, "5", true, "X_FBC_StartupTime"},
                {R.id.sbAgco, 7, R.id.tvAgco, "7", false, "X_AGCO_Gain"},
                {R.id.sbExpansionThreshold, 30, R.id.tvExpansionThreshold, "50", false, "X_WDRC_ExpansionThreshold[16]"},
                {R.id.sbExpansionRatio, 5, R.id.tvExpansionRatio, "15", false, "X_WDRC_ExpansionRatio[16]"},
                {R.id.sbNrDepth, 12, R.id.tvNrDepth, "12", false, "X_NR_MaxDepth[49]"},
                {R.id.sbEqThresholdGain, 24, R.id.tvEqThresholdGain, "6", false, "X_EQ_ChannelGain_dB[49]"},
                {R.id.sbFBCActiveSensitivity, 6, R.id.tvFBCActiveSensitivity, "7", false, "X_FBC_ActiveSensitivity"},
                {R.id.sbFBCActiveSpeed, 8, R.id.tvFBCActiveSpeed, "9", false, "X_FBC_ActiveSpeed"},
                {R.id.sbFBCActiveTime, 19, R.id.tvFBCActiveTime, "2000", false, "X_FBC_ActiveTime"},
                {R.id.sbFBCGainManagementLimit, 20, R.id.tvFBCGainManagementLimit, "4", false, "X_FBC_GainManagementLimit"},
                {R.id.sbFBCIdleSpeed, 1, R.id.tvFBCIdleSpeed, "2", false, "X_FBC_IdleSpeed"},
        };
        for (Object[] s : sliders) {
            Fitter.drag(a.findViewById((Integer) s[0]), (Integer) s[1]);
            // Checks only the text after the colon, so the caption can change freely, and it
            // passes the label as the failure message.
            assertTrue(label(a, (Integer) s[2]), label(a, (Integer) s[2]).endsWith(":" + s[3]));
            String id = (String) s[5];
            // A bracketed number is a count of indices: "X_NR_MaxDepth[49]" gives n = 49, and
            // indices 0 to 48 are checked. A plain id gives n = 1.
            int n = id.endsWith("]") ? Integer.parseInt(id.replaceAll(".*\\[(\\d+)]", "$1")) : 1;
            for (int i = 0; i < n; i++) {
                // Swaps the bracketed count for the current index, so "[49]" becomes "[0]", "[1]"
                // and so on.
                String key = id.endsWith("]") ? id.replaceAll("\\[\\d+]", "[" + i + "]") : id;
                // The boolean column chooses between system memory and the current memory slot m.
                assertEquals(key, s[1], (Boolean) s[4] ? Fitter.system(aid, key) : Fitter.current(aid, m, key));
            }
        }

        // switches: {view, system memory?, parameter id, indices}
        Object[][] switches = {
                {R.id.ivSwapEnable, true, "X_FE_MicSwap", 1}, {R.id.ivMMIEnable, true, "X_MMI_Enable", 1},
                {R.id.ivWdrcEnable, false, "X_WDRC_Enable", 1}, {R.id.ivEqEnable, false, "X_EQ_Enable", 1},
                {R.id.ivNrEnable, false, "X_NR_Enable", 1}, {R.id.ivFbcEnable, false, "X_FBC_Enable", 1},
                {R.id.ivFbcGainManagementEnable, false, "X_FBC_GainManagementEnable", 1},
                {R.id.ivExpansionEnable, false, "X_WDRC_ExpansionEnable", 16},
        };
        for (Object[] s : switches) {
            View v = a.findViewById((Integer) s[0]);
            // The expected state is the opposite of the current selection, so the check holds
            // whatever the aid started with.
            boolean on = !v.isSelected();
            v.performClick();
            AppRun.settle(1500);
            assertEquals(on, v.isSelected());
            for (int i = 0; i < (Integer) s[3]; i++) {
                // Only expansion enable has several indices, 16, and each of them is checked; the
                // other switches are single values.
                String key = (Integer) s[3] > 1 ? s[2] + "[" + i + "]" : (String) s[2];
                // A selected switch must read 1 in the aid and an unselected one 0.
                assertEquals(key, Integer.valueOf(on ? 1 : 0), (Boolean) s[1] ? Fitter.system(aid, key) : Fitter.current(aid, m, key));
            }
        }

        a.findViewById(R.id.tvMicModeFront).performClick();
        AppRun.settle(1500);
        assertEquals(Integer.valueOf(1), Fitter.current(aid, m, "X_FE_MicMode"));
        assertTrue(a.findViewById(R.id.tvMicModeFront).isSelected());
        // Mic modes are exclusive: choosing front writes 1 and deselects the two-mic tab.
        assertTrue(!a.findViewById(R.id.tvMicModeTwo).isSelected());

        // volume: progress 10 is the aid's 66, each step 2
        Fitter.drag(a.findViewById(R.id.sbVolume), 13);
        // Progress 13 is three steps above 10, so 66 + 3 × 2 = 72.
        assertEquals(72, aid.volume);
        assertEquals("Volume:65", label(a, R.id.tvVolume));
    }

    /**
     * Position 0 of each list is its header, so band n sits at position n + 1. The row must
     * already be laid out, or findViewByPosition returns null and the click fails.
     */
    private static void tick(Activity a, int list, int item) {
        RecyclerView r = a.findViewById(list);
        r.getLayoutManager().findViewByPosition(item + 1).performClick(); // the list's first row sits under its header
    }

    /**
     * Uses the same header offset and returns one cell's text from the band's row.
     */
    private static String row(Activity a, int list, int item, int cell) {
        RecyclerView r = a.findViewById(list);
        return ((TextView) r.getLayoutManager().findViewByPosition(item + 1).findViewById(cell)).getText().toString();
    }

    @Test
    public void bandPresetsOffsetsAndLimitTimesWriteTheAid() {
        Activity a = Fitter.tool("13800001412", R.id.tvUserDebug, Aids.right());
        Aids.Aid aid = Aids.right();
        int m = Fitter.memory(ChipProfileModel.Side.Right);

        // The FBC 3 preset writes raw values that the labels convert: active time 59 shows 6000
        // and gain management limit 16 shows 0.
        Screens.tap(a, "FBC 3");
        AppRun.settle(2000);
        assertEquals(Integer.valueOf(0), Fitter.current(aid, m, "X_FBC_ActiveSpeed"));
        assertEquals(Integer.valueOf(59), Fitter.current(aid, m, "X_FBC_ActiveTime"));
        assertEquals(Integer.valueOf(16), Fitter.current(aid, m, "X_FBC_GainManagementLimit"));
        assertEquals("FBC active time:6000", label(a, R.id.tvFBCActiveTime));
        assertEquals("FBC gain management limit:0", label(a, R.id.tvFBCGainManagementLimit));

        // Soft: bands 0-1 up 10, bands 6-11 down 5 and 7-8 a further 1 (G35 default 30, G95 20)
        Screens.tap(a, "Soft");
        AppRun.settle(1500);
        // Starting from the default G35 of 30, bands 0 and 1 become 40, bands 6 and 9 to 11 become
        // 25, and bands 7 and 8 become 24. The other bands stay at 30.
        int[] g35 = {40, 40, 30, 30, 30, 30, 25, 24, 24, 25, 25, 25, 30, 30, 30, 30};
        for (int i = 0; i < 16; i++) {
            assertEquals("band " + i, Integer.valueOf(g35[i]), Fitter.current(aid, m, "X_WDRC_LowLevelGain[" + i + "]"));
            // G95 takes the same changes from its default of 20, so here it is always G35 − 10.
            assertEquals("band " + i, Integer.valueOf(g35[i] - 10), Fitter.current(aid, m, "X_WDRC_HighLevelGain[" + i + "]"));
        }
        // The list shows G35 less 30, so band 0's 40 shows as 10.
        assertEquals("10", row(a, R.id.recyclerView, 0, R.id.tvG35));
        Screens.tap(a, "Strong");
        AppRun.settle(1500);
        // Strong brings bands 0 and 7 back to 30 before the offset steps start.
        assertEquals(Integer.valueOf(30), Fitter.current(aid, m, "X_WDRC_LowLevelGain[0]"));
        assertEquals(Integer.valueOf(30), Fitter.current(aid, m, "X_WDRC_LowLevelGain[7]"));

        // whole offset: rows 2 and 3, G35 and MPO ticked, step 3, plus; MPO stops at 60
        tick(a, R.id.recyclerView, 2);
        tick(a, R.id.recyclerView, 3);
        a.findViewById(R.id.tvCheckWholeG35).performClick();
        a.findViewById(R.id.tvCheckWholeMPO).performClick();
        Fitter.drag(a.findViewById(R.id.sbWholeOffset), 8);
        for (int k = 0; k < 3; k++) {
            Screens.tap(a, "+");
            AppRun.settle(1500);
        }
        assertEquals(Integer.valueOf(54), Fitter.current(aid, m, "X_WDRC_LowLevelGain[2]"));
        // Band 3's MPO stops at a raw 60, which the list shows as 120.
        assertEquals(Integer.valueOf(60), Fitter.current(aid, m, "X_WDRC_ChannelOutputLimit[3]"));
        // G95 was not ticked, so band 2's G95 stays at 20.
        assertEquals(Integer.valueOf(20), Fitter.current(aid, m, "X_WDRC_HighLevelGain[2]"));
        assertEquals(Integer.valueOf(30), Fitter.current(aid, m, "X_WDRC_LowLevelGain[4]"));
        // Band 3's G35 of 54 shows as 24 after the list subtracts 30.
        assertEquals("24", row(a, R.id.recyclerView, 3, R.id.tvG35));
        assertEquals("120", row(a, R.id.recyclerView, 3, R.id.tvMPO));

        // limit attack time: row 1 ticked, Attack ticked, step 4 (shown 16), Set
        tick(a, R.id.limitAttackReleaseTimeRecyclerView, 1);
        a.findViewById(R.id.tvCheckLimitAttackTime).performClick();
        Fitter.drag(a.findViewById(R.id.sbLimitAttackReleaseTimeStep), 4);
        // The shown step is 2 to the power of the progress, 2^4 = 16, while the aid stores the
        // progress, 4.
        assertEquals("Step:16", label(a, R.id.tvLimitAttackReleaseTimeStep));
        Screens.tap(a, a.getString(R.string.set));
        AppRun.settle(1500);
        assertEquals(Integer.valueOf(4), Fitter.current(aid, m, "X_WDRC_LimitAttackTime[1]"));
        // Only the ticked row 1 changes, so band 0 keeps 1. Release was not ticked, so band 1's
        // release time keeps 10.
        assertEquals(Integer.valueOf(1), Fitter.current(aid, m, "X_WDRC_LimitAttackTime[0]"));
        assertEquals(Integer.valueOf(10), Fitter.current(aid, m, "X_WDRC_LimitReleaseTime[1]"));
        assertEquals("16", row(a, R.id.limitAttackReleaseTimeRecyclerView, 1, R.id.tvAttack));

        Screens.tap(a, "INR");
        // The INR button opens the INR editor as the next activity.
        assertEquals(UserDebugInrActivity.class, AppRun.follow(a).getClass());
    }
}
