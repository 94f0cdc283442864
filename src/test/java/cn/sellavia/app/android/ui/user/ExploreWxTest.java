package cn.sellavia.app.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.device.PreferenceStore;
import app.resources.util.AnalyticsUtil;
import standin.AppRun;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class ExploreWxTest {
    @BeforeClass
    public static void hosts() { AppRun.server(); }

    @Test
    public void wx() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        PreferenceStore.putBoolean("_CHECK_PRIVACY", true);
        AnalyticsUtil.saveToken("");
        AppRun.server().addWeChatCode("wxcode1", "openid1", "union1", "微信用户");
        Activity a = AppRun.start();
        System.out.println("screen " + a.getClass() + " " + AppRun.texts(a));
        AppRun.png(a, new File("target/x-login-zh.png"));
        a.findViewById(R.id.tvLoginByWechat).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("sent " + sent + " " + (sent == null ? null : sent.getExtras()));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wxcode1";
        resp.state = "ha_wx_login";
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent in = new Intent(a, WXEntryActivity.class);
        in.putExtras(b);
        String content = null;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        in.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        in.putExtra("_mmessage_sdkVersion", sdk);
        in.putExtra("_mmessage_appPackage", "com.tencent.mm");
        in.putExtra("_mmessage_content", content);
        in.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        in.putExtra("_wxapi_command_type", 1);
        Activity w = Robolectric.buildActivity(WXEntryActivity.class, in).setup().get();
        Activity next = AppRun.follow(w);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("after " + next.getClass() + " " + AppRun.texts(next) + " wxfinished " + w.isFinishing());
        System.out.println("user " + AppRun.server().findUser("1001"));
    }
}
