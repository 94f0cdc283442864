/*
 * Three Robolectric tests of the help-debug hub, each using its own phone number. A fitter set up
 * by Fitter opens the hub, turns on debug mode and returns to the same Settings screen, which now
 * shows the log-upload row. With the aid dropped, every tool entry shows the not-connected toast
 * and starts nothing. A user set up by Ears.home instead of Fitter reaches Settings without the
 * hub entry.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.view.View;

import cn.sellavia.app.android.R;

import app.resources.util.AnalyticsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sellavia.app.android.ui.user.Screens;

import standin.AppRun;
import standin.aids.Aids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fitter's help-debug hub: shown in Settings only for a user with the assist permission; debug mode; tools need an aid. */
@RunWith(RobolectricTestRunner.class)
public class HelpDebugActivityTest {

    @Test
    public void aFitterOpensTheHubAndTurnsOnDebugModeWhichShowsLogUpload() {
        SettingActivity setting = Fitter.settings("13800001401", Aids.left());
        // Before debug mode is on, the log-upload row is hidden.
        assertFalse(setting.findViewById(R.id.tvUploadLog).isShown());
        setting.findViewById(R.id.tvHelpCalibration).performClick();
        HelpDebugActivity hub = (HelpDebugActivity) AppRun.follow(setting);
        assertTrue(AppRun.texts(hub).contains(hub.getString(R.string.help_debug)));
        View mode = hub.findViewById(R.id.tvAppDebugMode);
        assertFalse(mode.isSelected());
        mode.performClick();
        assertTrue(mode.isSelected());
        // One click flips both the row's selected state and the stored debug flag in
        // AnalyticsUtil.
        assertTrue(AnalyticsUtil.isDebugMode());

        hub.findViewById(R.id.toolbarLeft).performClick();
        // Back returns to the Settings instance that was already open; the log-upload row now
        // shows on it without the screen being rebuilt.
        Screens.back(hub, setting);
        assertTrue(setting.findViewById(R.id.tvUploadLog).isShown());
    }

    @Test
    public void whenTheAidDropsNoToolOpens() {
        HelpDebugActivity hub = Fitter.hub("13800001402", Aids.right());
        Aids.right().drop();
        // The settle lets the hub notice the dropped aid before any entry is tapped.
        AppRun.settle(2000);
        for (int entry : new int[]{R.id.tvUserDebug, R.id.tvSpotCheck, R.id.tvCrossoverFreq, R.id.tvLowerUpperThreshold,
                R.id.tvStaticAudiometry, R.id.tvFreq6UpdateFirmware}) {
            // The toast record is cleared on each pass, so showedToast proves this entry raised
            // the toast rather than an earlier one.
            ShadowToast.reset();
            hub.findViewById(entry).performClick();
            AppRun.settle(200);
            assertTrue(ShadowToast.showedToast(hub.getString(R.string.device_no_connected)));
            // A null next intent means the entry started no tool screen.
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
    }

    @Test
    public void aPatientWithoutTheAssistPermissionSeesNoHubEntry() {
        // This user comes from Ears.home, not from Fitter.storeAssistUser, so no assist permission
        // is put into its profile here.
        cn.sellavia.app.android.ui.tab.TabActivity tab = cn.sellavia.app.android.ui.tab.Ears.home("13800001403");
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        mine.findViewById(R.id.toolbarRight).performClick();
        Activity setting = AppRun.follow(mine);
        assertEquals(SettingActivity.class, setting.getClass());
        // The hub row still exists in the layout but is not shown.
        assertFalse(setting.findViewById(R.id.tvHelpCalibration).isShown());
    }
}
