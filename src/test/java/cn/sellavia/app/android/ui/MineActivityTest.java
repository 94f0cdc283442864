/*
 * Exercises the Mine screen for a logged-in user, against the server from AppRun. The screen is
 * reached either through the Home tab's left toolbar button or by building MineActivity directly.
 * Each link is checked by the activity it starts, the threshold links also by whether an ear is
 * connected, and the update check by the version the server offers. Started activities come from
 * Robolectric's queue, one per click, so each assertion consumes what its own click produced.
 */
package cn.sellavia.app.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CheckUpdateDialog;
import cn.sellavia.app.android.ui.audiometry.SelectRubberStopperActivity;
import cn.sellavia.app.android.ui.audiometry.TestRecordListActivity;
import cn.sellavia.app.android.ui.customer.CustomerServiceActivity;
import cn.sellavia.app.android.ui.setting.SettingActivity;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.ProfileInfoActivity;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The Mine screen: the profile it shows, where its links lead, and the manual update check. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Test
    public void showsProfileAndOpensItsScreens() {
        AppRun.storeLoggedInUser("13800001501");
        Activity tab = AppRun.start();
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        assertEquals(MineActivity.class, mine.getClass());
        // The age is derived from the stored birth date on the day the test runs, so the expected
        // text stays correct in any year; before 1 May it is one less.
        int age = Period.between(LocalDate.of(1950, 5, 1), LocalDate.now()).getYears();
        List<String> texts = AppRun.texts(mine);
        assertTrue(texts.toString(), texts.contains("Ann"));
        // Sex, age and unit appear as one text joined by single spaces.
        assertTrue(texts.toString(), texts.contains(mine.getString(R.string.sex_woman) + " " + age + " " + mine.getString(R.string.year_old)));

        // Each pair is a view to click and the activity class it must start; the right toolbar
        // button leads to the settings.
        Object[][] links = {{R.id.tvTestListenRecord, TestRecordListActivity.class}, {R.id.btnEditInfo, ProfileInfoActivity.class},
                {R.id.tvCustomServiceCenter, CustomerServiceActivity.class}, {R.id.tvUseCourse, UseCourseActivity.class},
                {R.id.toolbarRight, SettingActivity.class}};
        for (Object[] link : links) {
            mine.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched to
            // its own start, and the queue is empty afterwards.
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
        // No ear connected: both threshold tests say so and open nothing.
        for (int id : new int[]{R.id.tvHearingThresholdTest, R.id.tvUncomfortableThresholdTest}) {
            // Resetting stops a toast from an earlier click from passing the check.
            ShadowToast.reset();
            mine.findViewById(id).performClick();
            assertEquals(mine.getString(R.string.device_no_connected), ShadowToast.getTextOfLatestToast());
            // Null here relies on the link loop having drained the queue, so any start seen would
            // come from this click.
            assertNull(shadowOf(mine).getNextStartedActivity());
        }
    }

    @Test
    public void withAnEarConnectedThresholdLinksOpenTheEarTipChoice() {
        TabActivity tab = Ears.home("13800001504");
        Ears.connect(tab, Aids.left());
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        assertEquals(MineActivity.class, mine.getClass());
        mine.findViewById(R.id.tvHearingThresholdTest).performClick();
        // Both threshold links lead to the ear-tip choice, and only the
        // EXTRA_WANT_GO_2_UNCOMFORTABLE extra tells them apart.
        Intent hearing = shadowOf(mine).getNextStartedActivity();
        assertEquals(SelectRubberStopperActivity.class.getName(), hearing.getComponent().getClassName());
        assertFalse(hearing.getBooleanExtra("EXTRA_WANT_GO_2_UNCOMFORTABLE", false));
        mine.findViewById(R.id.tvUncomfortableThresholdTest).performClick();
        Intent uncomfortable = shadowOf(mine).getNextStartedActivity();
        assertEquals(SelectRubberStopperActivity.class.getName(), uncomfortable.getComponent().getClassName());
        assertTrue(uncomfortable.getBooleanExtra("EXTRA_WANT_GO_2_UNCOMFORTABLE", false));
        // The activity is built from the very intent the click started, extra included, and must
        // show the ear-tip prompt.
        Activity stopper = Robolectric.buildActivity(SelectRubberStopperActivity.class, uncomfortable).setup().get();
        assertTrue(AppRun.texts(stopper).toString(), AppRun.texts(stopper).contains(stopper.getString(R.string.select_rubber_stopper)));
    }

    @Test
    public void updateCheckOffersNewerVersionAndSaysWhenCurrent() {
        Activity mine = openMine("13800001502");
        // The server offers version 2, not forced, with notes that the dialog must show.
        AppRun.server().setVersion(2, "1.1", false, AppRun.server().baseUrl() + "files/app.apk", "Louder speech");
        mine.findViewById(R.id.tvUpdate).performClick();
        AppRun.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckUpdateDialog && dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.tvMsg)).getText().toString().contains("Louder speech"));
        dialog.findViewById(R.id.tv_cancel).performClick();
        // A non-forced offer closes on cancel.
        assertFalse(dialog.isShowing());

        // Version 1 is not counted as newer, so the check answers with a toast.
        AppRun.server().setVersion(1, "1.0", false, AppRun.server().baseUrl() + "files/app.apk", "");
        mine.findViewById(R.id.tvUpdate).performClick();
        AppRun.settle(2000);
        assertEquals(mine.getString(R.string.app_need_not_2_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() {
        Activity mine = openMine("13800001503");
        AppRun.server().setVersion(3, "2.0", true, AppRun.server().baseUrl() + "files/app.apk", "Required");
        mine.findViewById(R.id.tvUpdate).performClick();
        AppRun.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // With the forced flag set, cancel leaves the dialog open and only toasts.
        assertTrue(dialog.isShowing());
        assertEquals(mine.getString(R.string.must_update_notice), ShadowToast.getTextOfLatestToast());
    }

    /** Mine with the Intent the Home tab's "Me" link uses, for a stored logged-in user. */
    private static Activity openMine(String phone) {
        // The user is stored first, so the screen starts with a logged-in user.
        AppRun.storeLoggedInUser(phone);
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }
}
