/*
 * Robolectric tests of the Settings screen, each driven against AppRun's server and the aids from
 * Aids. The first test connects both aids and opens Settings unsettled. It checks that
 * initialisation blocks device actions and Back, then runs factory reset, parameter upload,
 * unpairing, haptic toggle and the scene link in that order on one screen; the upload reads the
 * values the reset wrote. The second covers WeChat unbinding, local logout and account deletion.
 * The third covers the log-upload row, which shows only in debug mode. item and fetch read entries
 * of posted JSON lists and the bytes behind an uploaded URL.
 */
package cn.sellavia.app.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import app.bluetooth.BluetoothHelper;
import app.device.PreferenceStore;
import app.resources.util.AnalyticsUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.DetectAndInitDeviceDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.SceneActivity;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.LoginActivity;
import cn.sellavia.app.android.ui.user.Screens;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarivik.ParameterSpace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.aids.Aids;

/** The settings hub: initialisation on open, the device actions, the account actions and the log upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void initialisesAidsOnOpenThenResetsUploadsAndUnpairsThem() {
        TabActivity tab = Ears.home("13800001401");
        Ears.connect(tab, Aids.left());
        Ears.connect(tab, Aids.right());
        // openFromMine returns the screen before anything settles, so the initialisation dialog is
        // still up on the next check.
        SettingActivity set = openFromMine(tab);

        // Initialising: the dialog shows, device actions and Back are turned away.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DetectAndInitDeviceDialog && ShadowDialog.getLatestDialog().isShowing());
        set.findViewById(R.id.tvResetFactory).performClick();
        // While initialising, the reset tap only raises a wait toast and opens no confirm dialog.
        assertEquals(set.getString(R.string.initializing_device_and_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DetectAndInitDeviceDialog); // no reset dialog
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is swallowed while initialising, so the screen does not finish.
        assertFalse(set.isFinishing());
        // After the settle, the dialog is gone and both chip profiles report isConfigured.
        AppRun.settle(8000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).isConfigured);
        assertTrue(BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).isConfigured);

        // Factory reset, confirmed, rewrites both aids.
        set.findViewById(R.id.tvResetFactory).performClick();
        // Confirm is found by its text inside the dialog's decor view.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), set.getString(R.string.confirm));
        // The reset rewrites both aids, so this settle is the longest in the test.
        AppRun.settle(15000);
        // Index 4 is memory 0 under the values()[4 + N] scheme that Fitter.current uses.
        ParameterSpace current = ParameterSpace.values()[4];
        for (Aids.Aid aid : Aids.aids()) {
            for (int ch = 0; ch < 16; ch++) {
                assertEquals(Integer.valueOf(30), aid.value(current, "X_WDRC_LowLevelThreshold[" + ch + "]")); // 50 - 20
                assertEquals(Integer.valueOf(70), aid.value(current, "X_WDRC_HighLevelThreshold[" + ch + "]")); // 90 - 20
                assertEquals(Integer.valueOf(50), aid.value(current, "X_WDRC_ChannelOutputLimit[" + ch + "]")); // MPO 110 - 60
                assertEquals(Integer.valueOf(5), aid.value(current, "X_WDRC_ExpansionThreshold[" + ch + "]"));
            }
            assertEquals(Integer.valueOf(5), aid.value(current, "X_FE_MicMode"));
            assertEquals(Integer.valueOf(1), aid.value(ParameterSpace.kSystemNvmMemory, "X_FE_MicSwap"));
            assertEquals(Integer.valueOf(0), aid.value(ParameterSpace.kSystemNvmMemory, "X_MMI_Enable"));
            assertEquals(Integer.valueOf(254), aid.value(ParameterSpace.kSystemNvmMemory, "X_SYS_BatteryPointA"));
            // Band 8's low-level gain is only required to differ from 30.
            assertTrue(aid.value(current, "X_WDRC_LowLevelGain[8]") != 30);
        }

        // Upload: the prescription posted holds what each aid holds, in upload units.
        ShadowToast.reset();
        set.findViewById(R.id.tvUploadParam).performClick();
        AppRun.settle(3000);
        assertEquals(set.getString(R.string.handle_success), ShadowToast.getTextOfLatestToast());
        // This is the most recent prescription body recorded by AppRun's server.
        JsonObject prescription = AppRun.server().last("prescription");
        assertEquals("直接上传参数", prescription.get("prescriptionType").getAsString());
        assertEquals("both", prescription.get("earType").getAsString());
        JsonArray details = prescription.getAsJsonArray("prescriptionDetailDTOs");
        assertEquals(2, details.size());
        for (int i = 0; i < 2; i++) {
            JsonObject d = details.get(i).getAsJsonObject();
            // The order of details is not assumed; the aid is chosen from each entry's leftRight
            // field.
            Aids.Aid aid = d.get("leftRight").getAsString().equals("Left") ? Aids.left() : Aids.right();
            for (int ch = 0; ch < 16; ch++) {
                // Upload units: gains are the aid's value minus 30, and output limits plus 60; an
                // aid limit of 50 posts as 110.
                assertEquals(aid.value(current, "X_WDRC_LowLevelGain[" + ch + "]") - 30, item(d, "lowLevelGain", ch));
                assertEquals(aid.value(current, "X_WDRC_HighLevelGain[" + ch + "]") - 30, item(d, "highLevelGain", ch));
                assertEquals(aid.value(current, "X_WDRC_ChannelOutputLimit[" + ch + "]") + 60, item(d, "outputLimitValue", ch));
            }
            assertEquals(1270, d.getAsJsonObject("batteryDTO").get("batteryPointA").getAsInt());
            // The lower threshold is posted 20 above band 0's aid value; a reset value of 30 posts
            // as 50.
            assertEquals(aid.value(current, "X_WDRC_LowLevelThreshold[0]") + 20, d.get("lowerThreshold").getAsInt());
        }

        // Remove pairing, confirmed: each aid's bond table is cleared.
        set.findViewById(R.id.tvRemoveBond).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), set.getString(R.string.confirm));
        AppRun.settle(1000);
        // bondClears counts bond-table clears on each aid; exactly one each means the confirm
        // cleared both once.
        assertEquals(1, Aids.left().bondClears);
        assertEquals(1, Aids.right().bondClears);

        // Haptic feedback flips the stored setting; Scene opens the scene screen as from settings.
        boolean haptic = AnalyticsUtil.isHapticFeedbackEnabled();
        set.findViewById(R.id.tvHapticFeedback).performClick();
        assertEquals(!haptic, AnalyticsUtil.isHapticFeedbackEnabled());
        set.findViewById(R.id.tvScene).performClick();
        // The scene intent is only inspected, not followed, so Settings stays the current screen.
        android.content.Intent scene = shadowOf(set).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), scene.getComponent().getClassName());
        assertTrue(scene.getBooleanExtra("_FROM_SETTING", false));
    }

    @Test
    public void unbindsWeChatLogsOutAndDeletesTheAccount() {
        String unionid = "union-1402";
        // storeWeChatUser stores a logged-in user bound to this unionid; its uid is kept to look
        // the user up on the server.
        String id = Screens.storeWeChatUser(unionid).uid;
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.tap(set, set.getString(R.string.unbound_wechat));
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), set.getString(R.string.confirm));
        AppRun.settle(2000);
        // After unbinding, the server record loses wx_unionid, the local profile holds an empty
        // string, and the unbind row hides.
        assertFalse(AppRun.server().findUser(id).has("wx_unionid"));
        assertEquals("", PreferenceStore.getUserInfo().wx_unionid);
        assertFalse(set.findViewById(R.id.tvUnboundWechat).isShown());

        // Log out is local: back at login, the account stays on the server.
        set.findViewById(R.id.tvLogout).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), set.getString(R.string.confirm));
        // follow must land on LoginActivity, the local user info is gone, and the next assertion
        // finds the account still on the server.
        assertEquals(LoginActivity.class, AppRun.follow(set).getClass());
        assertNull(PreferenceStore.getUserInfo());
        assertTrue(AppRun.server().findUser(id) != null);

        // Delete account: the server drops it, then back at login.
        String other = AppRun.storeLoggedInUser("13800001402").uid;
        set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.tvLogoff).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), set.getString(R.string.confirm));
        AppRun.settle(2000);
        // The server no longer finds the deleted account.
        assertNull(AppRun.server().findUser(other));
        assertEquals(LoginActivity.class, AppRun.follow(set).getClass());
        assertNull(PreferenceStore.getUserInfo());
    }

    @Test
    public void logUploadShowsInDebugModeAndMailsTheUploadedZip() throws Exception {
        TabActivity tab = Ears.home("13800001404");
        SettingActivity set = openFromMine(tab);
        assertFalse(set.findViewById(R.id.tvUploadLog).isShown()); // release build, debug mode off

        // Debug mode turned on in this run: the row shows, but the app has kept no log file yet, so
        // the upload fails; the user is told and nothing is mailed.
        AnalyticsUtil.setDebugMode(true);
        // The mail count is taken first, so the later comparison proves the failed upload mailed
        // nothing.
        int mails = AppRun.server().records("mail").size();
        // A new screen is built so that the row's visibility reflects the debug flag just set.
        set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowToast.reset();
        set.findViewById(R.id.tvUploadLog).performClick();
        AppRun.settle(3000);
        // The toast text is also passed as the assertion message, so a failure shows what was
        // actually said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No such file"));
        assertEquals(mails, AppRun.server().records("mail").size());

        // The app started again with debug mode on logs to its file from the start.
        set = openFromMine((TabActivity) AppRun.start());
        File log = new File(set.getExternalFilesDir("log"), "log.txt");
        assertTrue(log.exists());
        set.findViewById(R.id.tvUploadLog).performClick();
        AppRun.settle(4000);
        JsonObject upload = AppRun.server().last("upload");
        // The zip is named after the user's phone number.
        assertEquals("13800001404_log.zip", upload.get("fileName").getAsString());
        // The uploaded zip is fetched back through its URL; its first entry must be log.txt and
        // hold text.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(fetch(upload.get("url").getAsString())))) {
            assertEquals("log.txt", in.getNextEntry().getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).length() > 0);
        }
        JsonObject mail = AppRun.server().last("mail");
        assertEquals("log-inbox@mail.example", mail.get("target").getAsString());
        assertEquals("7160002", mail.get("type").getAsString());
        // The mail body must carry the same URL the upload returned.
        assertTrue(mail.get("content").getAsString().contains(upload.get("url").getAsString()));
        assertTrue(ShadowToast.showedToast("success"));
        // The local zip is gone after a successful upload.
        assertFalse(new File(set.getExternalFilesDir("log"), "13800001404_log.zip").exists());
    }

    /** From the Home tab's "Me" to Mine, then its settings link; the screen just created, not yet settled. */
    static SettingActivity openFromMine(TabActivity tab) {
        tab.findViewById(R.id.toolbarLeft).performClick();
        Activity mine = AppRun.follow(tab);
        mine.findViewById(R.id.toolbarRight).performClick();
        // The screen is built from the intent Mine started instead of being followed, so the
        // caller gets it unsettled.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    private static int item(JsonObject detail, String list, int ch) {
        JsonObject o = detail.getAsJsonArray(list).get(ch).getAsJsonObject();
        // Each list entry's subItem must equal its channel index, so the entries are in channel
        // order.
        assertEquals(String.valueOf(ch), o.get("subItem").getAsString());
        return o.get("value").getAsInt();
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // readAllBytes reads the whole response body until the stream ends.
            return in.readAllBytes();
        }
    }
}
