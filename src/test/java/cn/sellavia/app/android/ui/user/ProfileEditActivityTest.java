/*
 * Exercises profile editing end to end. Text fields are changed through SetContentActivity:
 * setContent opens it, types, taps Done and hands the result back with Screens.back. The birth
 * date is set through a DatePickerDialog and the organisation through a popup list found by
 * list(). Saving is checked first against the server record and then in ProfileInfoActivity once
 * the editor returns. The other tests check several things: empty content, name and age are
 * refused, and a user without a phone is sent to BindingPhoneActivity on save. WeChat binding
 * needs the WeChat package installed and completes when WXEntryActivity gets the answer.
 */
package cn.sellavia.app.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.sellavia.app.android.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** The profile: shown by ProfileInfoActivity, changed in ProfileEditActivity, saved to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row that opens SetContentActivity, types the value, taps Done and returns. */
    private static void setContent(Activity edit, int row, String value) {
        // The row must open SetContentActivity, which follow returns. Screens.back throws unless
        // that activity finished, so a refused value fails the test here.
        edit.findViewById(row).performClick();
        Activity set = AppRun.follow(edit);
        ((TextView) set.findViewById(R.id.etName)).setText(value);
        set.findViewById(R.id.toolbarRight).performClick();
        Screens.back(set, edit);
    }

    private static AbsListView list(View v) {
        // Depth-first: this returns the first AbsListView in the tree, or null if there is none.
        if (v instanceof AbsListView) return (AbsListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void profileIsEditedSavedAndShown() throws Exception {
        // The organisation id 201 is what associatedOrgId must hold after the row is picked below.
        AppRun.server().addOrg(201, "Clinic A");
        String uid = AppRun.storeLoggedInUser("13800000091").uid;
        Activity info = AppRun.follow(Robolectric.buildActivity(ProfileInfoActivity.class).setup().get());
        assertEquals("Ann", text(info, R.id.tvName));
        assertEquals(info.getString(R.string.sex_woman), text(info, R.id.tvGender));

        info.findViewById(R.id.tvEditInfo).performClick();
        Activity edit = AppRun.follow(info);
        setContent(edit, R.id.tvName, "Carl");
        setContent(edit, R.id.tvProvince, "Zhejiang");
        setContent(edit, R.id.tvCity, "Hangzhou");
        edit.findViewById(R.id.tvAge).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1960, 2, 15) is 15 March 1960, which is why
        // _birthDate must start with "1960-03-15".
        date.updateDate(1960, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
        edit.findViewById(R.id.rbMan).performClick();
        edit.findViewById(R.id.rbWearingHAExperienceYes).performClick();
        edit.findViewById(R.id.tvAssociatedOrg).performClick();
        // The organisation list lives in the application's latest popup window rather than in the
        // activity's view tree, so its content view is searched instead.
        AbsListView orgs = list(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The row at position 1 is picked, and the next assertion requires it to be "Clinic A".
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        assertEquals("Clinic A", text(edit, R.id.tvAssociatedOrg));
        AppRun.png(edit, new File("target/job9-edit.png"));
        System.out.println("edit shows: " + AppRun.texts(edit));
        // The save button is found by its visible text, and only shown views are matched.
        Screens.tap(edit, edit.getString(R.string.save));
        AppRun.settle(1000);
        JsonObject saved = AppRun.server().findUser(uid);
        assertEquals("Carl", saved.get("name").getAsString());
        // Five saved fields are joined into one string, so a failure shows them all together, for
        // example "Zhejiang/Hangzhou/male/true/201".
        assertEquals("Zhejiang/Hangzhou/male/true/201", saved.get("province").getAsString() + "/" + saved.get("city").getAsString()
                + "/" + saved.get("sex").getAsString() + "/" + saved.get("wornFlag").getAsBoolean() + "/" + saved.get("associatedOrgId").getAsLong());
        assertTrue(saved.get("_birthDate").getAsString().startsWith("1960-03-15"));
        // The editor's result is passed back to info, which must then show the new name, sex and
        // hearing-aid experience.
        Screens.back(edit, info);
        System.out.println("profile shown: " + AppRun.texts(info));
        assertEquals("Carl", text(info, R.id.tvName));
        assertEquals(info.getString(R.string.sex_man), text(info, R.id.tvGender));
        assertEquals(info.getString(R.string.wearing_ha_experience_yes), text(info, R.id.tvWearingHAExperience));
        AppRun.png(info, new File("target/job9-info.png"));
    }

    @Test
    public void emptyFieldsAreRefused() {
        // This user has a WeChat unionid but no phone, which decides where a successful save leads
        // below.
        String uid = Screens.storeWeChatUser("wxu-92").uid;
        // The user's id is passed in the _ID extra.
        Activity edit = AppRun.follow(Robolectric.buildActivity(ProfileEditActivity.class, new Intent().putExtra("_ID", uid)).setup().get());
        edit.findViewById(R.id.tvName).performClick();
        Activity set = AppRun.follow(edit);
        ((TextView) set.findViewById(R.id.etName)).setText("");
        set.findViewById(R.id.toolbarRight).performClick();
        // Empty content is refused with content_can_not_null, and SetContentActivity stays open.
        assertEquals(set.getString(R.string.content_can_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        ((TextView) edit.findViewById(R.id.tvName)).setText("");
        // The name is cleared on the editor itself and is checked before the age, so this toast is
        // name_can_not_null.
        Screens.tap(edit, edit.getString(R.string.save));
        assertEquals(edit.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.tvName)).setText("Wei");
        ((TextView) edit.findViewById(R.id.tvAge)).setText("");
        Screens.tap(edit, edit.getString(R.string.save));
        assertEquals(edit.getString(R.string.age_can_not_null), ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.tvAge)).setText("70");
        // With name and age filled the save goes through, and for this phoneless user the next
        // screen is BindingPhoneActivity.
        Screens.tap(edit, edit.getString(R.string.save));
        List<?> none = AppRun.server().records("nothing");
        assertEquals(BindingPhoneActivity.class, AppRun.follow(edit).getClass());
        assertTrue(none.isEmpty());
    }

    @Test
    public void weChatIsBoundOnceInstalled() {
        String uid = AppRun.storeLoggedInUser("13800000093").uid;
        Activity edit = AppRun.follow(Robolectric.buildActivity(ProfileEditActivity.class, new Intent().putExtra("_ID", uid)).setup().get());
        edit.findViewById(R.id.tvWechat).performClick();
        // Without the WeChat package installed, the tap only shows wechat_app_not_installed.
        assertEquals(edit.getString(R.string.wechat_app_not_installed), ShadowToast.getTextOfLatestToast());

        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with Robolectric's package manager makes the
        // second tap start an activity in that package.
        org.robolectric.Shadows.shadowOf(edit.getPackageManager()).installPackage(weChat);
        edit.findViewById(R.id.tvWechat).performClick();
        Intent toWeChat = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // WeChat's part: the user agrees and WeChat hands its answer to the app's WXEntryActivity.
        AppRun.server().addWeChatCode("wx-code-93", "openid-93", "wxu-93", "Wei");
        cn.sellavia.app.android.wxapi.WXEntryActivity entry = Robolectric.buildActivity(cn.sellavia.app.android.wxapi.WXEntryActivity.class).setup().get();
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp answer = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wx-code-93";
        // The answer carries state ha_wx_binding, and the result checked is a bound unionid on the
        // existing user rather than a login.
        answer.state = "ha_wx_binding";
        // onResp is called directly on the built activity rather than through an intent from
        // WeChat.
        entry.onResp(answer);
        AppRun.settle(2000);
        assertEquals("wxu-93", AppRun.server().findUser(uid).get("wx_unionid").getAsString());
        // The editor's WeChat row must switch to the bonded label, and the entry activity must
        // finish.
        assertEquals(edit.getString(R.string.bonded), text(edit, R.id.tvWechat));
        assertTrue(entry.isFinishing());
    }
}
