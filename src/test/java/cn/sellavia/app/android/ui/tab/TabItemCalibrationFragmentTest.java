/*
 * Tests the Fine-tune tab with a connected left aid. Choosing a problem previews new gains on the
 * chart, Repair writes them to the aid and posts a prescription, and Undo restores them and posts
 * again. The tests also cover the first-time guide before a dull-voice fix and the limit of three
 * fixes. They also check the power-off guide shown the first time the tab is left. Values are read
 * back from the aid's parameter space for the chip's current memory, and the last prescription
 * from the server.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ShowGifDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.user.Screens;

import app.bluetooth.BluetoothHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The Fine-tune tab: pick a problem, preview it on the chart, write the fix, undo it; the guides and the fix limit. */
@RunWith(RobolectricTestRunner.class)
public class TabItemCalibrationFragmentTest {

    private static Integer left(String id) {
        // ParameterSpace values are indexed from 4 upward by the current memory, so memory 0 reads
        // values()[4].
        return Aids.left().value(ParameterSpace.values()[4 + BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).currentMemory], id);
    }

    private static String lastPrescription() {
        return AppRun.server().last("prescription").get("prescriptionType").getAsString();
    }

    private static View shown(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Taps a bottom tab and lets the tab change run. */
    static void show(TabActivity tab, int label) {
        // The bottom tab is found by its label text rather than by its id.
        Screens.tap(tab, tab.getString(label));
        AppRun.settle(1000);
    }

    private static TabActivity fineTune(String phone) {
        TabActivity tab = Ears.home(phone);
        Ears.connect(tab, Aids.left());
        show(tab, R.string.tab_item_calibration);
        // The extra four seconds let the tab read the aid's gains before any chart value is
        // checked.
        AppRun.settle(4000);
        return tab;
    }

    @Test
    public void aFixIsPreviewedWrittenPostedAndUndone() {
        TabActivity tab = fineTune("13800001211");
        LineChart chart = tab.findViewById(R.id.chartData);
        // Before any pick, the first point of the first data set equals the aid's gain of 30.
        assertEquals(30f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        Screens.touch(tab.getWindow().getDecorView(), tab.getString(R.string.answer1));
        // Picking the answer only previews the fix: the chart shows 27 at point 0 and 25 at point
        // 5, while the aid still holds 30.
        assertEquals(27f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(25f, chart.getData().getDataSets().get(0).getEntryForIndex(5).getY(), 0f);
        assertEquals(Integer.valueOf(30), left("X_WDRC_LowLevelGain[0]"));

        Screens.tap(tab, tab.getString(R.string.repair));
        AppRun.settle(5000);
        // Repair ends with a success dialog, which must be showing and carry the notice text
        // before the values are read.
        Screens.tap(shown(ShadowDialog.getLatestDialog()), tab.getString(R.string.repair_ok_notice));
        // The fix is written per field: low-level gain 2 becomes 27, high-level gain 3 becomes 15
        // and output limit 15 becomes 35. The posted prescription type ends in _Fix.
        assertEquals(Integer.valueOf(27), left("X_WDRC_LowLevelGain[2]"));
        assertEquals(Integer.valueOf(15), left("X_WDRC_HighLevelGain[3]"));
        assertEquals(Integer.valueOf(35), left("X_WDRC_ChannelOutputLimit[15]"));
        assertEquals("用户听觉调整_too_loud_Fix", lastPrescription());

        // Cancel closes the success dialog so that Undo can be tapped on the tab.
        Screens.tap(shown(ShadowDialog.getLatestDialog()), tab.getString(R.string.cancel));
        Screens.tap(tab, tab.getString(R.string.revoke_repair));
        AppRun.settle(5000);
        // Undo brings the fields back to 30 and 40 and posts a type ending in _Cancel. The
        // question text then shows again.
        assertEquals(Integer.valueOf(30), left("X_WDRC_LowLevelGain[2]"));
        assertEquals(Integer.valueOf(40), left("X_WDRC_ChannelOutputLimit[15]"));
        assertEquals("用户听觉调整_too_loud_Cancel", lastPrescription());
        assertTrue(AppRun.texts(tab).contains(tab.getString(R.string.click_need_repair_question)));
    }

    @Test
    public void aDullVoiceShowsTheGuideFirstAndIsFixedAtMostThreeTimes() {
        TabActivity tab = fineTune("13800001212");
        String dull = tab.getString(R.string.answer2);
        // Existing prescriptions are counted first, so the three fixes can be checked as exactly
        // three new posts.
        int posted = AppRun.server().records("prescription").size();
        for (int fix = 1; fix <= 3; fix++) {
            Screens.touch(tab.getWindow().getDecorView(), dull);
            Screens.tap(tab, tab.getString(R.string.repair));
            // Only the first Repair shows the guide. Three Next taps reach its end, and the
            // continue button of the next dialog carries on with the fix.
            if (fix == 1) {
                Dialog guide = ShadowDialog.getLatestDialog();
                assertTrue(guide instanceof ShowGifDialog);
                Screens.tap(shown(guide), "How to fix a dull sound");
                for (int step = 0; step < 3; step++) guide.findViewById(R.id.btnNext).performClick();
                Screens.tap(shown(ShadowDialog.getLatestDialog()), tab.getString(R.string.continue_2_solve));
            }
            AppRun.settle(5000);
            // Each fix lowers low-level gain 0 by 5 from 30: 25, then 20, then 15.
            assertEquals(Integer.valueOf(30 - 5 * fix), left("X_WDRC_LowLevelGain[0]"));
            Screens.tap(shown(ShadowDialog.getLatestDialog()), tab.getString(R.string.cancel));
        }
        assertEquals(posted + 3, AppRun.server().records("prescription").size());

        // A fourth pick shows the fix-limit dialog, and no Repair button appears.
        Screens.touch(tab.getWindow().getDecorView(), dull);
        Screens.tap(shown(ShadowDialog.getLatestDialog()), tab.getString(R.string.fix_times_greater_than_3));
        assertFalse(AppRun.texts(tab).contains(tab.getString(R.string.repair)));
    }

    @Test
    public void withNoEarAPickIsRefusedAndThePowerOffGuideShowsOnceWhenTheTabHides() {
        TabActivity tab = Ears.home("13800001213");
        show(tab, R.string.tab_item_calibration);
        // With no connected ear, a pick is refused with a toast and no Repair button appears.
        Screens.touch(tab.getWindow().getDecorView(), tab.getString(R.string.answer1));
        AppRun.settle(500);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.device_no_connected)));
        assertFalse(AppRun.texts(tab).contains(tab.getString(R.string.repair)));

        // Leaving the tab the first time shows the power-off notice. Its Next opens a guide that
        // closes after two Next taps.
        show(tab, R.string.tab_item_home);
        Dialog notice = ShadowDialog.getLatestDialog();
        Screens.tap(shown(notice), tab.getString(R.string.power_off_notice));
        Screens.tap(shown(notice), tab.getString(R.string.next_work));
        Dialog guide = ShadowDialog.getLatestDialog();
        Screens.tap(shown(guide), "Step 1: Open door to switch off");
        for (int step = 0; step < 2; step++) guide.findViewById(R.id.btnNext).performClick();
        assertFalse(guide.isShowing());

        // Leaving the tab again shows no new dialog; the latest is still the closed guide.
        show(tab, R.string.tab_item_calibration);
        show(tab, R.string.tab_item_home);
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }
}
