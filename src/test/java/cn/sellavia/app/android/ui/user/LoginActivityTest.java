/*
 * Drives the login screen under Robolectric against the AppRun server. It covers SMS-code login
 * with its 60-second resend countdown, password login, refused input, the dial-code picker, and
 * the privacy dialog and checkbox. Each test seeds a patient with patient() and starts the app,
 * either with the privacy flag preset (loginScreenAgreed) or not. It fills fields with type() and
 * taps with click(), which drains the main looper, then checks the latest toast, the screen
 * reached through AppRun.follow and the saved token. assertLoggedIn is public and shared with
 * WXEntryActivityTest, so its checks define a successful login for both paths.
 */
package cn.sellavia.app.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.device.PreferenceStore;
import app.resources.util.AnalyticsUtil;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.UseCourseActivity;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** Login by SMS code and by password, the country/region dial code and the privacy agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs after every test so that the TestScheduler handler installed by smsCodeRules does not
     * stay in place for later tests in the same JVM; otherwise their countdowns would run on a
     * clock that never moves.
     */
    @After
    public void realClock() {
        RxJavaPlugins.reset();
    }

    @Test
    public void smsCodeLogin() {
        // The returned id is what assertLoggedIn later compares with the server record and with
        // the last phoneInfo report.
        String id = patient("13800000011");
        Activity screen = loginScreenAgreed();
        type(screen, R.id.etPhone, "13800000011");
        click(screen, R.id.tvGetCheckCode);
        AppRun.settle(1000);
        assertEquals(screen.getString(R.string.captcha_receive), ShadowToast.getTextOfLatestToast());
        // The label starts at count_down formatted with 60, and the button stays disabled while
        // the count runs.
        assertEquals(screen.getString(R.string.count_down, 60), text(screen, R.id.tvGetCheckCode));
        assertFalse(screen.findViewById(R.id.tvGetCheckCode).isEnabled());

        // The code is read from the server's record for this number, so the test types exactly
        // what the SMS would have carried without knowing it in advance.
        type(screen, R.id.etCheckCode, AppRun.server().lastSmsCode("13800000011"));
        click(screen, R.id.btnLogin);
        // Control returns from AppRun.follow with whatever activity the login started, and
        // assertLoggedIn expects that to be UseCourseActivity.
        assertLoggedIn(AppRun.follow(screen), id);
    }

    @Test
    public void smsCodeRules() {
        // The handler ignores the scheduler it is given and always returns clock, so countdown
        // ticks happen only when advanceTimeBy is called.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        patient("13800000012");
        Activity screen = loginScreenAgreed();
        // A five-digit number is refused before any request is made: the format toast is shown and
        // the server holds no code for "13800".
        type(screen, R.id.etPhone, "13800");
        click(screen, R.id.tvGetCheckCode);
        assertEquals(screen.getString(R.string.illeglity_phone_number_or_email), ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.server().lastSmsCode("13800"));

        type(screen, R.id.etPhone, "13800000012");
        click(screen, R.id.tvGetCheckCode);
        AppRun.settle(500);
        // Worked example: the count starts at 60, so after 30 seconds the label reads count_down
        // with 30. After another 30 it reaches the end, reads get_check_code again and the button
        // is re-enabled.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        AppRun.settle(200);
        assertEquals(screen.getString(R.string.count_down, 30), text(screen, R.id.tvGetCheckCode));
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        AppRun.settle(200);
        assertEquals(screen.getString(R.string.get_check_code), text(screen, R.id.tvGetCheckCode));
        assertTrue(screen.findViewById(R.id.tvGetCheckCode).isEnabled());

        // The code field is still empty here, and login is refused with the
        // check_out_consistent_with_text_message toast.
        click(screen, R.id.btnLogin);
        assertEquals(screen.getString(R.string.check_out_consistent_with_text_message), ShadowToast.getTextOfLatestToast());

        String code = AppRun.server().lastSmsCode("13800000012");
        // This always picks a code different from the issued one: 111111 if the server's code is
        // 000000, otherwise 000000.
        type(screen, R.id.etCheckCode, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btnLogin);
        // A refused code keeps the user on LoginActivity, shows the server's message text as the
        // toast and leaves the saved token empty.
        assertEquals(LoginActivity.class, AppRun.follow(screen).getClass());
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertEquals("", AnalyticsUtil.getSavedToken());
    }

    @Test
    public void passwordLogin() {
        String id = patient("13800000013");
        Activity screen = loginScreenAgreed();
        // tvAccount switches to the password form. The password is "secret13" because patient()
        // appends the phone's last two digits.
        click(screen, R.id.tvAccount);
        type(screen, R.id.etPhone, "13800000013");
        type(screen, R.id.etPwd, "secret13");
        click(screen, R.id.btnLogin);
        assertLoggedIn(AppRun.follow(screen), id);
    }

    @Test
    public void passwordRules() {
        patient("13800000014");
        Activity screen = loginScreenAgreed();
        click(screen, R.id.tvAccount);
        // The password is not empty here, so the toast proves the phone format is checked and
        // refused on its own.
        type(screen, R.id.etPhone, "13800");
        type(screen, R.id.etPwd, "secret14");
        click(screen, R.id.btnLogin);
        assertEquals(screen.getString(R.string.illeglity_phone_number_or_email), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etPhone, "13800000014");
        type(screen, R.id.etPwd, "");
        click(screen, R.id.btnLogin);
        assertEquals(screen.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        // "secret99" differs from the stored "secret14", so this call reaches the server and is
        // rejected there rather than in the form checks.
        type(screen, R.id.etPwd, "secret99");
        click(screen, R.id.btnLogin);
        assertEquals(LoginActivity.class, AppRun.follow(screen).getClass());
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("", AnalyticsUtil.getSavedToken());
    }

    @Test
    public void countryPickerSetsTheDialCode() {
        Activity screen = loginScreenAgreed();
        // Before any choice the label shows the +86 dial code.
        assertEquals("+86", text(screen, R.id.tvPhoneNumLabel));
        click(screen, R.id.aivCountry);
        AppRun.settle(200);
        // The picker is an AlertDialog list. The row is found by text ending in "+852" rather than
        // by a fixed index, and if several rows match, the loop keeps the last one. With no match
        // hongKong stays -1 and getView fails.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int hongKong = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).endsWith("+852")) hongKong = i;
        }
        // The row view, position and id are all passed as the found index, as a tap on that row
        // would pass them.
        list.performItemClick(list.getAdapter().getView(hongKong, null, list), hongKong, hongKong);
        AppRun.settle(200);
        assertEquals("+852", text(screen, R.id.tvPhoneNumLabel));

        // The next visit to the login screen keeps the choice.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("+852", text(again, R.id.tvPhoneNumLabel));
    }

    @Test
    public void loginRefusedUntilPrivacyAgreed() {
        String id = patient("13800000015");
        // The privacy flag is not preset here, so the privacy dialog is the latest dialog once the
        // app starts.
        Activity screen = AppRun.start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // tvNot2Use only shows need_agree_privacy and leaves the dialog open; only tvAgree closes
        // it.
        privacy.findViewById(R.id.tvNot2Use).performClick();
        assertEquals(screen.getString(R.string.need_agree_privacy), ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.tvAgree).performClick();
        assertFalse(privacy.isShowing());

        // Agreeing in the dialog does not tick cbPrivacy, and login stays refused with
        // check_agree_privacy while the box is unchecked.
        CheckBox agreed = screen.findViewById(R.id.cbPrivacy);
        assertFalse(agreed.isChecked());
        click(screen, R.id.tvAccount);
        type(screen, R.id.etPhone, "13800000015");
        type(screen, R.id.etPwd, "secret15");
        click(screen, R.id.btnLogin);
        assertEquals(LoginActivity.class, AppRun.follow(screen).getClass());
        assertEquals(screen.getString(R.string.check_agree_privacy), ShadowToast.getTextOfLatestToast());
        assertEquals("", AnalyticsUtil.getSavedToken());

        // The box is ticked directly, and the same filled form then logs in on the next tap.
        agreed.setChecked(true);
        click(screen, R.id.btnLogin);
        assertLoggedIn(AppRun.follow(screen), id);

        // Once agreed, the login screen no longer asks.
        int shown = ShadowDialog.getShownDialogs().size();
        // The count of shown dialogs must be the same after a fresh LoginActivity is set up,
        // meaning no privacy dialog appeared.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** A patient with a complete profile and the password "secret" + the phone's last two digits. */
    private static String patient(String phone) {
        // Worked example: phone "13800000011" gives substring(9) = "11", so the password is
        // "secret11". addUser returns the new user's id.
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Bob");
        profile.put("sex", "male");
        return AppRun.server().addUser(phone, "secret" + phone.substring(phone.length() - 2), "PATIENT", profile);
    }

    private static Activity loginScreenAgreed() {
        // Presetting _CHECK_PRIVACY keeps the dialog away, and the assert fails the test if the
        // start lands anywhere other than LoginActivity.
        PreferenceStore.putBoolean("_CHECK_PRIVACY", true);
        Activity screen = AppRun.start();
        assertEquals(LoginActivity.class, screen.getClass());
        return screen;
    }

    /** Logged in as the given user: welcomed, on to the course, token and profile stored, phone reported. */
    public static void assertLoggedIn(Activity next, String userId) {
        // The toast is read after follow, so it must be the last one shown during the whole login.
        assertEquals(next.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(UseCourseActivity.class, next.getClass());
        assertNotEquals("", AnalyticsUtil.getSavedToken());
        MdlUserInfo stored = PreferenceStore.getUserInfo();
        JsonObject onServer = AppRun.server().findUser(userId);
        // The locally stored profile must carry the same uid and phone as the server's record for
        // userId.
        assertEquals(onServer.get("uid").getAsString(), stored.uid);
        assertEquals(onServer.get("phone").getAsString(), stored.phone);
        // Only the last phoneInfo record is checked, so reports left by earlier logins do not
        // matter. The list must not be empty, or get(-1) throws.
        List<JsonObject> reports = AppRun.server().records("phoneInfo");
        assertEquals(userId, reports.get(reports.size() - 1).get("userId").getAsString());
    }

    private static void click(Activity screen, int id) {
        // idleMainLooper runs the tasks posted to the main thread, so toasts, dialogs and started
        // activities are in place before the next assertion.
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view must be a TextView (an EditText included) or the cast throws. The text is set in
     * one step, not typed key by key.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
