/*
 * Tests BindingPhoneActivity, which attaches a phone number to a user who has none. It covers
 * getting an SMS code, binding and seeing the number on the profile editor, and refusing a short
 * number or a missing code. It also covers merging into an account that already owns the phone,
 * which logs the user out. Users are stored through Screens, and the server is read back through
 * AppRun to check what was saved.
 */
package cn.sellavia.app.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.server.StandInServer;

/** Binding a phone to an account that has none, from the profile editor's phone row. */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneActivityTest {

    /** The editor as ProfileInfoActivity opens it, showing the phone row unbound. */
    private static Activity openEditor(MdlUserInfo user) {
        // The editor is opened with the user's id under _ID. The unbound phone row shows the
        // binding label instead of a number.
        Activity edit = AppRun.follow(Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("_ID", user.uid)).setup().get());
        assertEquals(edit.getString(R.string.binding), ((TextView) edit.findViewById(R.id.tvCellphone)).getText().toString());
        return edit;
    }

    /**
     * Fills both fields and then taps the button labelled with the binding text; the settle lets
     * the server call return.
     */
    private static void typeAndBind(Activity bind, String phone, String code) {
        ((TextView) bind.findViewById(R.id.etPhone)).setText(phone);
        ((TextView) bind.findViewById(R.id.etCheckCode)).setText(code);
        Screens.tap(bind, bind.getString(R.string.binding));
        AppRun.settle(1000);
    }

    @Test
    public void phoneIsBoundAndShown() {
        MdlUserInfo user = Screens.storeWeChatUser("wxu-81");
        Activity edit = openEditor(user);
        // Tapping the unbound row opens the binding screen, which AppRun.follow returns.
        edit.findViewById(R.id.tvCellphone).performClick();
        Activity bind = AppRun.follow(edit);
        assertEquals(BindingPhoneActivity.class, bind.getClass());
        ((TextView) bind.findViewById(R.id.etPhone)).setText("13800000081");
        bind.findViewById(R.id.tvGetCheckCode).performClick();
        AppRun.settle(1000);
        assertEquals(bind.getString(R.string.captcha_receive), ShadowToast.getTextOfLatestToast());
        // The code comes from the server's record of the last SMS sent to that number.
        typeAndBind(bind, "13800000081", AppRun.server().lastSmsCode("13800000081"));
        assertEquals("13800000081", AppRun.server().findUser(user.uid).get("phone").getAsString());
        // Returning to the editor must refresh the row to show the bound number.
        Screens.back(bind, edit);
        assertEquals("13800000081", ((TextView) edit.findViewById(R.id.tvCellphone)).getText().toString());
    }

    @Test
    public void wrongPhoneOrNoCodeIsRefused() {
        Activity bind = AppRun.follow(Robolectric.buildActivity(BindingPhoneActivity.class,
                new Intent().putExtra("_ID", Screens.storeWeChatUser("wxu-82").uid)).setup().get());
        // A four-digit number fails the phone check, both when binding and when asking for a code.
        typeAndBind(bind, "1380", "123456");
        assertEquals(bind.getString(R.string.illeglity_phone_number), ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.tvGetCheckCode).performClick();
        assertEquals(bind.getString(R.string.illeglity_phone_number), ShadowToast.getTextOfLatestToast());
        // A valid number with an empty code gets the code-mismatch toast.
        typeAndBind(bind, "13800000082", "");
        assertEquals(bind.getString(R.string.check_out_consistent_with_text_message), ShadowToast.getTextOfLatestToast());
        // The screen stays open and no SMS was recorded, since the code request was refused.
        assertTrue(!bind.isFinishing() && AppRun.server().lastSmsCode("13800000082") == null);
    }

    @Test
    public void phoneOfAnotherAccountMergesAndLogsOut() {
        StandInServer server = AppRun.server();
        // This existing account already holds the phone number being bound.
        server.addUser("13800000083", "pw8383", "PATIENT", java.util.Map.of("name", "Old"));
        MdlUserInfo user = Screens.storeWeChatUser("wxu-83");
        Activity bind = AppRun.follow(Robolectric.buildActivity(BindingPhoneActivity.class,
                new Intent().putExtra("_ID", user.uid)).setup().get());
        ((TextView) bind.findViewById(R.id.etPhone)).setText("13800000083");
        bind.findViewById(R.id.tvGetCheckCode).performClick();
        AppRun.settle(1000);
        typeAndBind(bind, "13800000083", server.lastSmsCode("13800000083"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(bind.getString(R.string.phone_bound_with_other), ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        // Confirming the merge removes the new user record and moves its union id onto the phone
        // account. The app then clears the stored user and opens LoginActivity.
        ask.findViewById(R.id.tv_confirm).performClick();
        Activity next = AppRun.follow(bind);
        assertNull(server.findUser(user.uid));
        assertEquals("wxu-83", server.findUser("13800000083").get("wx_unionid").getAsString());
        assertEquals(LoginActivity.class, next.getClass());
        assertNull(app.device.PreferenceStore.getUserInfo());
    }
}
