/*
 * Drives the uncomfortable-level hearing test for both ears in Robolectric, from the tab screen
 * through Mine and the ear-selection screen to the final result screen. It taps "too loud" at one
 * level per frequency for the left aid, dismisses the per-ear result dialog, and then does the
 * same for the right aid. The tones each aid received are checked against sweeps, which rebuilds
 * the expected sequence from the same tap levels. The test then checks the averaged levels shown,
 * that nothing is uploaded, and the congratulation dialog, and that the tab ends on calibration.
 */
package cn.sellavia.app.android.ui.audiometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.AudiometryResultDialog;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** The uncomfortable-level test: tones from 80 dB (70 at 2, 4 and 6 kHz) rising, "too loud" taps, per-ear result, result screen, calibration. */
@RunWith(RobolectricTestRunner.class)
public class UncomfortableThresholdActivityTest {
    /**
     * The test loop and sweeps both index this array with the tap arrays, so position i pairs a
     * frequency with the i-th tap; 1000 Hz is tested twice.
     */
    static final int[] FREQUENCIES = {1000, 2000, 4000, 6000, 1000, 500};

    @Test
    public void bothEarsTooLoudLevelsLeadToTheResultAndCalibration() {
        // Both aids must be connected before the flow starts, since the test runs the left ear and
        // then the right.
        TabActivity tab = Ears.home("13800013401");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        mine.findViewById(R.id.tvUncomfortableThresholdTest).performClick();
        Activity select = AppRun.follow(mine);
        // Choosing rbDoubleDeck is what makes the flow cover both ears and end on the both-ears
        // result text.
        select.findViewById(R.id.rbDoubleDeck).performClick();
        select.findViewById(R.id.btnGo2Audiometry).performClick();
        // The confirmation dialog is answered by tapping the view showing the confirm string,
        // because the test reaches it only through its decor view.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm));
        Activity test = AppRun.follow(select);
        assertEquals(UncomfortableThresholdActivity.class, test.getClass());
        assertTrue(AppRun.texts(test).toString(), AppRun.texts(test).contains(test.getString(R.string.audiometry_left_uncomfortable_threshold)));
        assertTrue(AppRun.texts(test).contains(test.getString(R.string.too_noisy)));

        int[] left = {90, 85, 100, 110, 95, 105};
        int[] right = {80, 95, 90, 100, 100, 110};
        for (int i = 0; i < 6; i++) Hearing.tapAt(test, Aids.left(), FREQUENCIES[i], left[i], false);
        // The whole ordered list of tones the left aid received must match, so an extra, missing
        // or reordered tone fails the test.
        assertEquals(sweeps(left), Aids.left().tones);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof AudiometryResultDialog && result.isShowing());
        // btnGo on the left result dialog moves the screen on to the right ear; settle gives the
        // switch time to show the right-ear title.
        result.findViewById(R.id.btnGo).performClick();
        AppRun.settle(500);
        assertTrue(AppRun.texts(test).contains(test.getString(R.string.audiometry_right_uncomfortable_threshold)));
        for (int i = 0; i < 6; i++) Hearing.tapAt(test, Aids.right(), FREQUENCIES[i], right[i], false);
        // The right aid's list holds only the right sweep, so tones are recorded per aid.
        assertEquals(sweeps(right), Aids.right().tones);

        // After the last right-ear tap the test screen starts the final result screen without any
        // further click.
        Activity res = AppRun.follow(test);
        assertEquals(UncomfortableThresholdFinalResultActivity.class, res.getClass());
        // Averages over 500-4000 Hz: left (105+95+85+100)/4 = 96, right (110+100+95+90)/4 = 98.
        List<String> texts = AppRun.texts(res);
        assertTrue(texts.toString(), texts.contains(res.getString(R.string.both_audiometry_result)));
        assertTrue(texts.toString(), texts.contains("96dB\n" + res.getString(R.string.ear_left) + res.getString(R.string.uncomfortable_threshold)));
        assertTrue(texts.toString(), texts.contains("98dB\n" + res.getString(R.string.ear_right) + res.getString(R.string.uncomfortable_threshold)));
        assertTrue(AppRun.server().records("testSheet").isEmpty()); // nothing is uploaded for this test
        Dialog congratulation = ShadowDialog.getLatestDialog();
        assertTrue(congratulation instanceof CongratulationDialog);
        assertEquals(res.getString(R.string.congratulation_tip_both_uncomfortable), ((TextView) congratulation.findViewById(R.id.tvMsg)).getText().toString());
        // tvNext closes the congratulation; the wait and return to the tab must follow before the
        // calibration radio button is checked.
        congratulation.findViewById(R.id.tvNext).performClick();
        Hearing.waitReal(6500);
        Hearing.backToTab(res, tab);
        assertTrue(((RadioButton) tab.findViewById(R.id.rbCalibration)).isChecked());
    }

    /** Each frequency rises by 5 dB to the tap from 80 dB (500, 1000 Hz) or 70 dB (2000, 4000, 6000 Hz); double-deck tip. */
    private static List<String> sweeps(int[] taps) {
        List<String> tones = new ArrayList<>();
        for (int i = 0; i < taps.length; i++) {
            int hz = FREQUENCIES[i];
            // For example, the 2000 Hz tap at 85 dB gives 70, 75, 80 and 85 (four tones), while
            // the first 1000 Hz tap at 90 gives 80, 85 and 90.
            int from = hz <= 1000 ? 80 : 70;
            // The bound is inclusive, so the tapped level itself is the last tone; a tap below the
            // start level adds no tones for that frequency.
            for (int db = from; db <= taps[i]; db += 5) tones.add(hz + " Hz " + Hearing.spl(hz, db, false) + " dB SPL");
        }
        return tones;
    }
}
