/*
 * View contract for user-info screens: shows a message, receives typed user info and is told a
 * check code was sent.
 */
package cn.sellavia.app.android.ui.tab.mvp.view;

import cn.sellavia.app.android.entity.MdlUserInfo;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface UserInfoView extends MvpView {

    void showMessage(String message);

    void onUserInfo(MdlBaseHttpResp<MdlUserInfo> resp);

    void onCheckCodeSent(MdlBaseHttpResp resp);
}
