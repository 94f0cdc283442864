/*
 * Tests the password row of ProfileInfoActivity. passwordDialog opens the dialog and fills as many
 * fields as values are given, in the order etInitPwd, etSetPwd, etResetPwd, then confirms. A
 * WeChat-only user first sees set_init_pwd and sets a password with one value. The row then reads
 * modify_pwd, and a change takes the old, new and repeated values. The refusal test then checks,
 * in order, all fields empty, an empty new password, a mismatched repeat, the same old and new
 * password and a wrong old one. The server password must still be secret1 afterwards, and tvNotice
 * must open ForgetInitPwdActivity.
 */
package cn.sellavia.app.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.sellavia.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** The password row of the profile: a first password, then a change, and the forgot-password page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoActivityTest {

    /** Taps the password row, types into the dialog's fields (old or only, new, repeat) and confirms. */
    private static Dialog passwordDialog(Activity info, String... typed) {
        info.findViewById(R.id.tvSetPassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // More than three values throw ArrayIndexOutOfBoundsException, and fewer leave the
        // remaining fields as the dialog shows them.
        int[] fields = {R.id.etInitPwd, R.id.etSetPwd, R.id.etResetPwd};
        for (int i = 0; i < typed.length; i++) ((TextView) d.findViewById(fields[i])).setText(typed[i]);
        d.findViewById(R.id.tvConfirm).performClick();
        AppRun.settle(1000);
        // The dialog is returned so that callers can read its title or dismiss it.
        return d;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void firstPasswordIsSetThenChanged() {
        String uid = Screens.storeWeChatUser("wxu-101").uid;
        Activity info = AppRun.follow(Robolectric.buildActivity(ProfileInfoActivity.class).setup().get());
        TextView row = info.findViewById(R.id.tvSetPassword);
        // The label depends on whether the user already has a password; this WeChat-only user has
        // none.
        assertEquals(info.getString(R.string.set_init_pwd), row.getText().toString());
        // With one value only etInitPwd is filled, and the server must then hold exactly that
        // password.
        passwordDialog(info, "first1");
        assertEquals("first1", AppRun.server().findUser(uid).get("_password").getAsString());
        assertEquals(info.getString(R.string.modify_pwd), row.getText().toString());

        Dialog change = passwordDialog(info, "first1", "second2", "second2");
        // The second dialog is titled modify_pwd, showing the row opened the change form rather
        // than the first-password form.
        assertEquals(info.getString(R.string.modify_pwd), ((TextView) change.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(info.getString(R.string.modify_pwd_success), toast());
        assertEquals("second2", AppRun.server().findUser(uid).get("_password").getAsString());
    }

    @Test
    public void emptyOrMismatchedPasswordsAreRefused() {
        // The assertion at the end shows this user's stored password is "secret1", which the
        // attempts below rely on.
        String uid = AppRun.storeLoggedInUser("13800000102").uid;
        Activity info = AppRun.follow(Robolectric.buildActivity(ProfileInfoActivity.class).setup().get());
        // No values are given, so all three fields are empty and the confirm is refused.
        Dialog d = passwordDialog(info);
        assertEquals(info.getString(R.string.password_cannot_empty), toast());
        // Each refused dialog is dismissed so that every attempt starts from a freshly opened one.
        d.dismiss();
        passwordDialog(info, "secret1", "", "").dismiss();
        assertEquals(info.getString(R.string.password_cannot_empty), toast());
        passwordDialog(info, "secret1", "new1", "new2").dismiss();
        assertEquals(info.getString(R.string.confirm_password_same), toast());
        passwordDialog(info, "secret1", "secret1", "secret1").dismiss();
        assertEquals(info.getString(R.string.old_new_password_same), toast());
        // The form checks pass here, so the wrong old password is rejected by the server with its
        // own message text.
        passwordDialog(info, "wrong", "new3", "new3");
        assertEquals("wrong password", toast());
        assertEquals("secret1", AppRun.server().findUser(uid).get("_password").getAsString());

        info.findViewById(R.id.tvSetPassword).performClick();
        // tvNotice on the password dialog leads to ForgetInitPwdActivity, which follow returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNotice).performClick();
        Activity forgot = AppRun.follow(info);
        assertEquals(ForgetInitPwdActivity.class, forgot.getClass());
        System.out.println("forgot-password page: " + AppRun.texts(forgot));
        assertTrue(AppRun.texts(forgot).contains(forgot.getString(R.string.forget_pwd)));
    }
}
