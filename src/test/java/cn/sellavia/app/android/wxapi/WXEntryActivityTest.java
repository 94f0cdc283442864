/*
 * Tests WeChat login. weChatLogin seeds a user with a unionid and a matching one-time code and
 * installs WeChat. It taps the WeChat button and reads back the SendAuth request from the started
 * intent. It then builds WXEntryActivity with the intent fromWeChat creates, as WeChat would
 * deliver it, and reuses LoginActivityTest.assertLoggedIn. The other tests cover a cancelled
 * answer, a missing WeChat app and the English locale, where the button is not shown. The class
 * runs in zh-rCN, and privacy agreement is preset before each test.
 */
package cn.sellavia.app.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.device.PreferenceStore;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.user.LoginActivity;
import cn.sellavia.app.android.ui.user.LoginActivityTest;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

/** Login with WeChat: the SendAuth request, then WeChat's answer handed to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WXEntryActivityTest {

    @Before
    public void privacyAgreed() {
        // With privacy preset, AppRun.start lands on the login screen without the privacy dialog.
        PreferenceStore.putBoolean("_CHECK_PRIVACY", true);
    }

    @Test
    public void weChatLogin() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Dee");
        profile.put("sex", "female");
        profile.put("wx_unionid", "union-21");
        // The profile's unionid "union-21" is the same one addWeChatCode gives for "code-21",
        // which is how the answer resolves to this user.
        String id = AppRun.server().addUser("13800000021", "secret21", "PATIENT", profile);
        AppRun.server().addWeChatCode("code-21", "openid-21", "union-21", "Dee");
        installWeChat();

        Activity login = AppRun.start();
        login.findViewById(R.id.tvLoginByWechat).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras to read the scope and state the app
        // sent.
        SendAuth.Req sent = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", sent.scope);
        // The state ha_wx_login is sent back unchanged in the answer built below.
        assertEquals("ha_wx_login", sent.state);

        // WeChat's part: the user agrees and WeChat hands the app its answer.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("code-21", sent.state)).setup().get();
        // The entry activity itself must finish, while follow returns the screen it started.
        Activity next = AppRun.follow(entry);
        assertTrue(entry.isFinishing());
        LoginActivityTest.assertLoggedIn(next, id);
    }

    @Test
    public void aCancelledWeChatLoginClosesItsEmptyScreen() {
        AppRun.start();
        Intent cancelled = fromWeChat(null, "ha_wx_login");
        // The errcode extra is set to ERR_USER_CANCEL and the code is null, so the answer reads as
        // cancelled.
        cancelled.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled answer must close WXEntryActivity at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get().isFinishing());
    }

    @Test
    public void weChatOnlyWhereOfferedAndInstalled() {
        Activity login = AppRun.start();
        login.findViewById(R.id.tvLoginByWechat).performClick();
        // WeChat is not installed in this test, so after the looper drains only the not-installed
        // toast appears and no activity was started.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.wechat_app_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "en")
    public void noWeChatButtonOutsideChinese() {
        Activity login = AppRun.start();
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(login.findViewById(R.id.tvLoginByWechat).isShown());
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is all that is done to make WeChat count as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The intent WeChat starts the app's WXEntryActivity with after an agreed SendAuth request. */
    private static Intent fromWeChat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = state;
        Bundle answer = new Bundle();
        // toBundle writes the answer's fields into the bundle, and these become the intent's
        // extras.
        resp.toBundle(answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer);
        // Besides the answer, the intent carries the SDK's token, SDK version, sending package and
        // CHECK_SUM extras, built from the same version and package names.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        intent.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        return intent;
    }
}
