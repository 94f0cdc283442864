/*
 * Receives WeChat callbacks and turns an authorisation code into the user's WeChat profile. An
 * incoming intent goes to the app's shared wxApi, which calls onResp. A successful auth response
 * stores its state and starts requestAccessToken. Its success leads to fetchUserInfo, which hands
 * the profile to the open profile-edit or login screen chosen by state and then closes the
 * activity. A non-zero error code ends the activity at once; a network or HTTP failure ends it
 * after logging and showing the message.
 */
package cn.sellavia.app.android.wxapi;

import android.content.Intent;
import android.text.TextUtils;

import app.resources.util.ToastUtil;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.user.LoginActivity;
import cn.sellavia.app.android.ui.user.ProfileEditActivity;
import cn.sellavia.app.android.wxapi.entity.VOWeChatUserInfoBean;
import cn.sellavia.app.android.wxapi.entity.VOWechatAccessTokenResponse;

import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Stays empty until an auth response arrives, so before then fetchUserInfo matches neither
     * branch.
     */
    private String state = "";
    /**
     * The last intent given to wxApi. onStart compares against it by reference so that the same
     * intent is not handled twice.
     */
    private Intent handledIntent;
    private void requestAccessToken(String code) {
        WeChatApi.fetchAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",
                code, "authorization_code",
                new WeChatApi.SuccessCallback<VOWechatAccessTokenResponse>() {
            @Override
            public void onSuccess(VOWechatAccessTokenResponse resp) {
                fetchUserInfo(resp);
            }
        }, t -> {
            ToastUtil.logError("WXEntryActivity:%s", t.getMessage());
            ToastUtil.show(t.getMessage());
            finish();
        });
    }

    private void fetchUserInfo(VOWechatAccessTokenResponse token) {
        WeChatApi.fetchUserInfo(
                token.getAccess_token(), token.getOpenid(),
                new WeChatApi.SuccessCallback<VOWeChatUserInfoBean>() {
                    @Override
                    public void onSuccess(VOWeChatUserInfoBean resp) {
                        // The state echoed back with the auth response selects the receiver. Each
                        // receiver is a static instance that must still be non-null when the
                        // profile arrives.
                        if (TextUtils.equals("ha_wx_binding", state)
                                && null != ProfileEditActivity.instance) {
                            ProfileEditActivity.instance.uploadWechatInfo(resp);
                            WXEntryActivity.this.finish();
                        }else if (TextUtils.equals("ha_wx_login", state)
                                && null != LoginActivity.instance){
                            LoginActivity.instance.registerWechatUser(resp);
                            WXEntryActivity.this.finish();
                        }
                    }
                },
                new WeChatApi.FailureCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.logError("WXEntryActivity:%s", t.getMessage());
                        ToastUtil.show(t.getMessage());
                        finish();
                    }
                });
    }

    @Override
    protected void initView() {
        ToastUtil.logInfo("WXEntryActivity创建。。。。。。。。。。。。");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.logInfo("WXEntryActivity销毁。。。。。。。。。。。。");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and recording it in handledIntent stops
        // a later onStart from handling it again.
        setIntent(intent);
        handledIntent = intent;
        MyApp.instance.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ToastUtil.logInfo("WXEntryActivity--onReq:%s", req.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ToastUtil.logInfo("%s BaseResp:%s", baseResp.getClass().toString(), baseResp.toString());
        // An error code of 0 means success; the response is then read as an auth response, and its
        // code is exchanged for a token.
        if (baseResp.errCode == 0) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;
            state = resp.state;
            requestAccessToken(code);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // On the first start handledIntent is null, so the launch intent is handled once; later
        // starts that see the same intent skip it.
        if (intent != handledIntent) {
            handledIntent = intent;
            MyApp.instance.wxApi.handleIntent(intent, this);
        }
    }
}
