/*
 * Drives TabActivity under Robolectric through two main-screen flows: a hearing-test result handed
 * back as a new intent, and the back key. The result helper sends TabActivity to itself with the
 * home tab and a list of averages, so the tests can feed results without running the test screens.
 * The ear-tip test needs a connected left aid. It compares the latest dialog before and after each
 * result to tell whether a notice appeared. The back test checks the press-again toast and then
 * the launch of the home intent.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.dialog.ShowGifDialog;
import cn.sellavia.app.android.ui.user.Screens;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The main screen after a hearing-test result (the replace-ear-tip notice) and leaving it with two backs. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityReplaceRubberTest {

    /** A result screen hands its averages (left, right) back to the main screen, as HearingThresholdFinalResultActivity does. */
    private static void result(TabActivity tab, Integer... averages) {
        // The intent targets TabActivity itself and goes through callActivityOnNewIntent, so the
        // running instance receives it as a new intent and no second activity is created. Settling
        // afterwards lets posted work and any dialog appear.
        Intent intent = new Intent(tab, TabActivity.class);
        intent.putExtra("_CONTENT", R.id.rbHome);
        // Each call here passes a single average, so only the first slot of the list is filled.
        intent.putIntegerArrayListExtra("_DATA", new ArrayList<>(Arrays.asList(averages)));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tab, intent);
        AppRun.settle(500);
    }

    @Test
    public void aHighAverageOnADion3AsksOnceToReplaceTheEarTip() {
        TabActivity tab = Ears.home("13800001241");
        Ears.connect(tab, Aids.left());
        // This is the reference point: if a result shows nothing, the latest dialog stays this
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        // An average of 69 brings no notice while 75 below does, so the trigger lies above 69 and
        // at most 75.
        result(tab, 69);
        assertEquals(before, ShadowDialog.getLatestDialog());

        result(tab, 75);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof CongratulationDialog);
        Screens.tap(notice.getWindow().getDecorView(), "Please replace the ear tip of the Left ear hearing aid");
        notice.findViewById(R.id.tvNext).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ShowGifDialog);
        // Five Next taps walk the guide to its end, and the following assertion shows that the
        // last tap closes it.
        for (int step = 0; step < 5; step++) guide.findViewById(R.id.btnNext).performClick();
        assertFalse(guide.isShowing());

        // A third high result shows no new dialog. The notice is asked only once, and the latest
        // dialog is still the finished guide.
        result(tab, 80);
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void twoBacksInARowLeaveTheApp() {
        TabActivity tab = Ears.home("13800001242");
        // Only a key-down event is sent. The first press shows the press-again toast and starts no
        // activity.
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle(300);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.click_again_go_desktop)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The second press starts an intent with CATEGORY_HOME, which sends the user to the
        // launcher.
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
