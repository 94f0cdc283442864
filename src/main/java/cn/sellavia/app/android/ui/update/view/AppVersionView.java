/*
 * View contract for version fetching: one callback receiving the server response that carries an
 * MdlAppVersion.
 */
package cn.sellavia.app.android.ui.update.view;

import cn.sellavia.app.android.entity.MdlAppVersion;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface AppVersionView extends MvpView {

    void onVersionFetched(MdlBaseHttpResp<MdlAppVersion> response);

}
