/*
 * Callbacks for organisation screens, reporting the login result against an organisation, the
 * loaded list of associated organisations, and an untyped result for other organisation requests.
 */
package cn.sellavia.app.android.ui.user.view;

import cn.sellavia.app.android.entity.MdlAssociatedOrg;
import cn.sellavia.app.android.entity.MdlLoginResponse;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.List;

public interface OrgView extends MvpView {
    void onOrgLoginResult(MdlBaseHttpResp<MdlLoginResponse> resp);
    void onOrgListLoaded(MdlBaseHttpResp<List<MdlAssociatedOrg>> resp);
    void onOrgResult(MdlBaseHttpResp resp);
}
