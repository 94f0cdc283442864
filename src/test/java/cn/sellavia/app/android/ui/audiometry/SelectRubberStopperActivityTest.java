/*
 * Checks the ear-tip screen in two trips. From the audiometry tab, the connected left aid
 * preselects the tulip tip and the button counts down from 5 s before the notice dialog shows.
 * Choosing the double-deck tip and confirming stores false under "_RUBBER_STOPPER_TULIPS", starts
 * the threshold test and finishes the screen. Reached again from Mine's uncomfortable-level link,
 * confirming with the tulip tip still selected stores true and starts the uncomfortable-level test
 * instead.
 */
package cn.sellavia.app.android.ui.audiometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioGroup;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.MineActivity;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.Screens;

import app.device.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** The ear-tip screen before a test: preselected from the aid's name, a 5 s countdown, the notice, the choice stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectRubberStopperActivityTest {

    @Test
    public void countsDownToTheNoticeStoresTheTipAndOpensTheChosenTest() {
        TabActivity tab = Ears.home("13800013101");
        Ears.connect(tab, Aids.left());
        tab.findViewById(R.id.rbAudiometry).performClick();
        AppRun.settle(500);
        tab.findViewById(R.id.btnGo2Audiometry).performClick();
        Activity select = AppRun.follow(tab);
        assertEquals(SelectRubberStopperActivity.class, select.getClass());
        // "Dion 3 (L)" preselects the tulip tip; the button counts down from 5 s, then the notice shows.
        assertEquals(R.id.rbTulips, ((RadioGroup) select.findViewById(R.id.rgRubber)).getCheckedRadioButtonId());
        assertTrue(AppRun.texts(select).toString(), AppRun.texts(select).contains(select.getString(R.string.confirm_temp, 5)));
        // The countdown ticks in real time, so six real seconds are let pass. That is one more
        // than the 5 s shown.
        Hearing.waitReal(6000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(AppRun.texts(select).contains(select.getString(R.string.confirm)));
        // Tapping the notice's own message leaves the dialog open, so the tip can still be changed
        // behind it.
        Screens.tap(notice.getWindow().getDecorView(), select.getString(R.string.wear_hearing_aids_notice));
        // The choice is changed while the notice is showing. The value stored on confirm follows
        // the final selection, not the preselection.
        select.findViewById(R.id.rbDoubleDeck).performClick();
        Screens.tap(notice.getWindow().getDecorView(), select.getString(R.string.confirm));
        assertFalse(PreferenceStore.getBoolean("_RUBBER_STOPPER_TULIPS"));
        assertEquals(HearingThresholdActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());

        // From Mine's uncomfortable-level link the same screen leads to that test, the tulip tip kept.
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        assertEquals(MineActivity.class, mine.getClass());
        mine.findViewById(R.id.tvUncomfortableThresholdTest).performClick();
        select = AppRun.follow(mine);
        // On this trip the button is pressed directly and the notice confirmed without waiting out
        // the countdown.
        select.findViewById(R.id.btnGo2Audiometry).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm));
        // Nothing was changed here, so the preselected tulip tip is stored as true.
        assertTrue(PreferenceStore.getBoolean("_RUBBER_STOPPER_TULIPS"));
        assertEquals(UncomfortableThresholdActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }
}
