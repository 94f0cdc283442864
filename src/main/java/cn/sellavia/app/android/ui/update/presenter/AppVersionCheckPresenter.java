/*
 * Connects AppVersionCheckView to AppVersionCheckModel. checkVersion starts a fetch with request
 * code 1 and this presenter as callback, and handleResponse passes only code-1 responses to
 * onVersionFetched.
 */
package cn.sellavia.app.android.ui.update.presenter;

import cn.sellavia.app.android.ui.update.model.AppVersionCheckModel;
import cn.sellavia.app.android.ui.update.view.AppVersionCheckView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

public class AppVersionCheckPresenter extends BasePresenter<AppVersionCheckView, AppVersionCheckModel> {

    public AppVersionCheckPresenter(AppVersionCheckView view) {
        this.view = view;
        this.model = new AppVersionCheckModel();
    }

    @Override
    protected void handleResponse(int requestCode, MdlBaseHttpResp response) {
        if (requestCode == 1) {
            view.onVersionFetched(response);
        }
    }

    public void checkVersion() {
        if (model != null) {
            model.fetchVersion(1, this);
        }
    }
}
