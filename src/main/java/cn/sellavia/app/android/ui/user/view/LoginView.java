/*
 * Callbacks for the login screen. Password-reset, check-code and login results arrive as wrapped
 * HTTP responses, plus per-second countdown updates and a request to close the dialog.
 */
package cn.sellavia.app.android.ui.user.view;

import cn.sellavia.app.android.entity.MdlGetCheckCodeResponse;
import cn.sellavia.app.android.entity.MdlLoginResponse;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface LoginView extends MvpView {
    void onPasswordReset(MdlBaseHttpResp<String> response);
    void onCheckCodeResult(MdlBaseHttpResp<MdlGetCheckCodeResponse> resp);
    void onLoginResult(MdlBaseHttpResp<MdlLoginResponse> resp);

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
