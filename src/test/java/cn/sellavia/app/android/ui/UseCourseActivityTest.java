/*
 * Follows a fresh login through the screens it leads to, against the server from AppRun. A patient
 * without a profile is sent to the profile editor, saves a name, sex and birth date, and lands on
 * the course. From there the patient walks the guide for one ear and reaches the tabs, while the
 * server records the profile and the phone report. A user whose role is not patient gets an
 * authority dialog whose button closes login. Native graphics let the last step render the tabs to
 * a PNG.
 */
package cn.sellavia.app.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.LoginActivity;
import cn.sellavia.app.android.ui.user.ProfileEditActivity;
import cn.sellavia.app.android.ui.user.Screens;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.server.StandInServer;

/** After a login: the role check, the profile a new patient fills in, the phone report, the course and the tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseCourseActivityTest {

    /** Agrees to the privacy terms, gets a code for the phone and logs in with it. */
    private static Activity logIn(String phone) {
        Activity login = AppRun.start();
        assertEquals(LoginActivity.class, login.getClass());
        // The privacy terms dialog opens with login and is agreed to before the form is filled.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvGetCheckCode).performClick();
        // The code request needs time to reach the server before lastSmsCode can return the code.
        AppRun.settle(1000);
        ((EditText) login.findViewById(R.id.etCheckCode)).setText(AppRun.server().lastSmsCode(phone));
        ((android.widget.CheckBox) login.findViewById(R.id.cbPrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void newPatientFillsProfileChoosesEarAndReachesTabs() throws Exception {
        StandInServer server = AppRun.server();
        Activity login = logIn("13800000071");
        Activity edit = AppRun.follow(login);
        assertEquals(ProfileEditActivity.class, edit.getClass());

        Screens.tap(edit, edit.getString(R.string.save));
        // Saving with an empty name is refused with a toast.
        assertEquals(edit.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) edit.findViewById(R.id.tvName)).setText("Bo");
        edit.findViewById(R.id.rbMan).performClick();
        ((android.widget.TextView) edit.findViewById(R.id.tvAge)).setText("1950-01-02");
        Screens.tap(edit, edit.getString(R.string.save));
        Activity course = Screens.back(AppRun.follow(edit), login);
        assertEquals(UseCourseActivity.class, course.getClass());
        // showedToast searches every toast shown, so the login toast counts even after later
        // toasts.
        assertTrue(ShadowToast.showedToast(course.getString(R.string.login_successful)));
        assertEquals("Bo", server.findUser("13800000071").get("name").getAsString());
        List<JsonObject> phones = server.records("phoneInfo");
        // The newest phoneInfo record must belong to this user, matched by uid.
        assertEquals(server.findUser("13800000071").get("uid").getAsString(), phones.get(phones.size() - 1).get("userId").getAsString());

        course.findViewById(R.id.rbRight).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        // Eight Next clicks walk the guide to its end, and the dialog shown after them is read as
        // the congratulation.
        for (int i = 0; i < 8; i++) guide.findViewById(R.id.btnNext).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        System.out.println("congratulation: " + AppRun.texts(course) + " / " + ((android.widget.TextView) done.findViewById(R.id.tvMsg)).getText());
        done.findViewById(R.id.tvNext).performClick();
        Activity tabs = AppRun.follow(course);
        assertEquals(TabActivity.class, tabs.getClass());
        assertEquals(1, ((TabActivity) tabs).initialTab);
        // Rendering real pixels relies on the native graphics mode set on the class.
        AppRun.png(tabs, new File("target/job7-tabs.png"));
    }

    @Test
    public void notAPatientIsToldAndLoginCloses() {
        // A DOCTOR account is not a patient, so login must refuse it.
        AppRun.server().addUser("13800000072", "pw1234", "DOCTOR", java.util.Map.of("name", "Dr"));
        Activity login = logIn("13800000072");
        // The 2 s cover the login call and the role check before the dialog is read.
        AppRun.settle(2000);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.authority_error), ((android.widget.TextView) tip.findViewById(R.id.tvTitle)).getText().toString());
        tip.findViewById(R.id.btnIKnow).performClick();
        // Acknowledging the tip finishes the login screen.
        assertTrue(login.isFinishing());
    }
}
