/*
 * Callbacks a presenter drives for account screens. Each bind, unbind, rebind, check-code and
 * user-info request reports its wrapped HTTP response through its own method, alongside countdown
 * ticks and a signal to close the dialog.
 */
package cn.sellavia.app.android.ui.user.view;

import cn.sellavia.app.android.entity.MdlGetCheckCodeResponse;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.entity.MdlUserInfo;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface AccountView extends MvpView {
    void onBindResult(MdlBaseHttpResp<MdlLoginResponse> resp);
    void onUnbindResult(MdlBaseHttpResp<MdlLoginResponse> resp);
    void onRebindResult(MdlBaseHttpResp<MdlLoginResponse> resp);
    void onCheckCodeResult(MdlBaseHttpResp<MdlGetCheckCodeResponse> resp);
    void onUserInfoLoaded(MdlBaseHttpResp<MdlUserInfo> resp);
    void onUserInfoRefreshed(MdlBaseHttpResp<MdlUserInfo> resp);
    /**
     * Receives a response whose payload type is left raw, unlike the typed result callbacks above.
     */
    void onRawResult(MdlBaseHttpResp resp);

    /**
     * 更新倒计时界面
     * @param sec 秒数
     */
    void onCountdownTick(int sec);

    /**
     * 关闭弹出框
     */
    void dismissDialog();

}
