/*
 * Declares callbacks for refresh, login, bind and logout results, each delivered as an
 * MdlBaseHttpResp, on top of the inherited factory-reset callbacks; only the login result is
 * typed.
 */
package cn.sellavia.app.android.ui.setting.view;

import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public interface SettingCallback extends FactoryResetView {
    void onRefreshResult(MdlBaseHttpResp resp);

    void onLoginResult(MdlBaseHttpResp<MdlLoginResponse> resp);
    void onBindResult(MdlBaseHttpResp resp);

    void onLogoutResult(MdlBaseHttpResp resp);
}
