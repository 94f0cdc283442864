/*
 * Runs the app from its launch screen through AppRun.start, which returns the screen the launch
 * ends on. Before routing, the start checks notifications and the version the server offers.
 * Either check can hold it on StartupActivity with a dialog, and only after both pass does it go
 * on to LoginActivity, or to TabActivity for a stored, complete user past the first run. Downloads
 * go through a shadowed DownloadManager. The tests move its requests to running and successful by
 * hand, then tell the app through a content change and the completion broadcast.
 */
package cn.sellavia.app.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.TextView;

import app.device.PreferenceStore;
import app.resources.util.AnalyticsUtil;
import app.update.AppUpdateDownloader;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CheckUpdateDialog;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInDownloadManager;

/**
 * The start: notifications, the online version check and update, and the route to login or the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDownloadManager.class)
public class StartupActivityTest {

    @Test
    public void newUserLandsOnLogin() {
        Activity screen = AppRun.start();
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void storedUserLandsOnTabs() {
        AppRun.storeLoggedInUser("13800000002");
        // A stored user with a complete profile skips login.
        Activity screen = AppRun.start();
        assertEquals(TabActivity.class, screen.getClass());
    }

    @Test
    public void incompleteProfileOrFirstRunGoesToLogin() {
        MdlUserInfo user = AppRun.storeLoggedInUser("13800000003");
        // An empty sex makes the profile incomplete, and saving it lets the start read it back.
        user.sex = "";
        PreferenceStore.saveUserInfo(user);
        assertEquals(LoginActivity.class, AppRun.start().getClass());
        // On this route, the saved analytics token ends up empty.
        assertEquals("", AnalyticsUtil.getSavedToken());

        AppRun.storeLoggedInUser("13800000004");
        // With the first-run flag at 0, even a complete user lands on login.
        PreferenceStore.putInt("_FIRST_GO_2_APP_V6", 0);
        assertEquals(LoginActivity.class, AppRun.start().getClass());
    }

    @Test
    public void notificationsOffWaitForTheSettings() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity screen = AppRun.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Allow notifications", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        dialog.findViewById(R.id.tvCancel).performClick();
        assertEquals(screen.getString(R.string.notify_notice_msg), ShadowToast.getTextOfLatestToast());
        // Cancel only toasts, and the dialog stays open, so the start cannot go on without the
        // setting.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvConfirm).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        // The settings open on this app's own notification page, started for a result.
        assertEquals(screen.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Back from the settings with notifications still off: the start waits.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // follow returns the same screen when nothing was started, so StartupActivity here means
        // the start is still waiting.
        assertEquals(StartupActivity.class, AppRun.follow(screen).getClass());
        assertTrue(dialog.isShowing());

        shadowOf(notifications).setNotificationsEnabled(true);
        // The result code is the same as before and only the notification state differs, so the
        // start rechecks the setting rather than the result.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class, AppRun.follow(screen).getClass());
    }

    @Test
    public void newerVersionDownloadsWithProgressOrIsSkipped() {
        AppRun.server().setVersion(2, "2.0", false, AppRun.server().baseUrl() + "files/dion_2.0.apk", "Faster pairing");
        Activity screen = AppRun.start();
        CheckUpdateDialog dialog = (CheckUpdateDialog) ShadowDialog.getLatestDialog();
        // The message is a fixed first line followed by the server's notes.
        assertEquals("A new version is available\nFaster pairing", text(dialog, R.id.tvMsg));

        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming swaps the message and queues the download.
        assertEquals("Downloading the update…", text(dialog, R.id.tvMsg));
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The request's id is read from the first queued row and used to reach the shadow request.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(AppRun.server().baseUrl() + "files/dion_2.0.apk", request.getUri().toString());
        // The file is saved under the name that the download address ends with.
        assertTrue(request.getDestination().getPath().endsWith("/dion_2.0.apk"));

        // The system's part: the download runs, then completes.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(200);
        request.setBytesSoFar(84);
        screen.getContentResolver().notifyChange(AppUpdateDownloader.DOWNLOADS_URI, null);
        AppRun.settle(1500);
        // 84 of 200 bytes is 42%. The content change on DOWNLOADS_URI is what prompts the app to
        // read progress again, and the 1.5 s let it do so.
        assertEquals("42%", text(dialog, R.id.tvProgress));

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set to successful before the completion broadcast carrying the request's
        // id, so the app finds the download finished.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.settle(500);
        assertEquals("100%", text(dialog, R.id.tvProgress));
        assertEquals("Download finished", text(dialog, R.id.tvMsg));
        // The install request is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Not installing now: a non-forced update lets the start go on.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(LoginActivity.class, AppRun.follow(screen).getClass());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        AppRun.server().setVersion(2, "2.0", true, AppRun.server().baseUrl() + "files/dion_2.0.apk", "Required fix");
        Activity screen = AppRun.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(screen.getString(R.string.must_update_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The screen is still StartupActivity and nothing has been started, so a forced update
        // blocks the route.
        assertEquals(StartupActivity.class, AppRun.follow(screen).getClass());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
