/*
 * Callbacks for a user-info screen, reporting the loaded user record, a Boolean verification
 * result, and the untyped results of delete and update requests.
 */
package cn.sellavia.app.android.ui.user.view;

import cn.sellavia.app.android.entity.MdlUserInfo;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface UserInfoView extends MvpView {
    void onUserInfoLoaded(MdlBaseHttpResp<MdlUserInfo> resp);
    void onVerifyResult(MdlBaseHttpResp<Boolean> resp);
    void onDeleteResult(MdlBaseHttpResp resp);
    void onUpdateResult(MdlBaseHttpResp resp);
}
