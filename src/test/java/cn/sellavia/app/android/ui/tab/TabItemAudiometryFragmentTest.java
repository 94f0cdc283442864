/*
 * Checks the Hearing test tab's start button in two cases. With an ear connected, the button
 * counts down on its own and launches SelectRubberStopperActivity. Without an ear, a tap only
 * shows a toast. Tabs are switched with the show helper of the calibration test.
 */
package cn.sellavia.app.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.audiometry.SelectRubberStopperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The Hearing test tab: with an ear connected it counts down and opens the ear-tip choice; the button opens it at once. */
@RunWith(RobolectricTestRunner.class)
public class TabItemAudiometryFragmentTest {

    @Test
    public void connectedTheCountdownOpensTheEarTipChoice() throws InterruptedException {
        TabActivity tab = Ears.home("13800001221");
        Ears.connect(tab, Aids.left());
        TabItemCalibrationFragmentTest.show(tab, R.string.aid_audiometry);
        Button start = tab.findViewById(R.id.btnGo2Audiometry);
        // While the countdown runs, the label carries the remaining seconds, from 1 to 5.
        assertTrue(start.getText().toString().matches("Start the hearing test \\([1-5]s\\)"));
        Intent next = null;
        // Up to 80 rounds of a 100 ms real sleep plus a settle give the countdown about 8 seconds.
        // If next is still null after that, the test fails on getComponent.
        for (int i = 0; i < 80 && next == null; i++) { // the countdown runs on real seconds
            Thread.sleep(100);
            AppRun.settle(100);
            next = shadowOf(tab).getNextStartedActivity();
        }
        assertEquals(SelectRubberStopperActivity.class.getName(), next.getComponent().getClassName());
        // Once it has fired, the label goes back to the plain start text.
        assertEquals(tab.getString(R.string.start_audiometry), start.getText().toString());
    }

    @Test
    public void theButtonOpensItAtOnceAndWithNoEarSaysSo() {
        TabActivity tab = Ears.home("13800001222");
        TabItemCalibrationFragmentTest.show(tab, R.string.aid_audiometry);
        Button start = tab.findViewById(R.id.btnGo2Audiometry);
        assertEquals(tab.getString(R.string.start_audiometry), start.getText().toString());
        start.performClick();
        AppRun.settle(300);
        assertTrue(ShadowToast.showedToast(tab.getString(R.string.device_no_connected)));
        assertNull(shadowOf(tab).getNextStartedActivity());

        // The right ear is connected from the home tab, so the test switches there and then back
        // before tapping again.
        TabItemCalibrationFragmentTest.show(tab, R.string.tab_item_home);
        Ears.connect(tab, Aids.right());
        TabItemCalibrationFragmentTest.show(tab, R.string.aid_audiometry);
        start.performClick();
        // With an ear connected, the tap starts the activity at once, with no settling needed.
        assertEquals(SelectRubberStopperActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
