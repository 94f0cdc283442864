/*
 * Connects AppVersionView to AppVersionModel. checkVersion shows the view's loading indicator and
 * starts a fetch with request code 1, and handleResponse passes only code-1 responses to
 * onVersionFetched.
 */
package cn.sellavia.app.android.ui.update.presenter;

import cn.sellavia.app.android.ui.update.model.AppVersionModel;
import cn.sellavia.app.android.ui.update.view.AppVersionView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

public class AppVersionPresenter extends BasePresenter<AppVersionView, AppVersionModel> {

    public AppVersionPresenter(AppVersionView view) {
        this.view = view;
        this.model = new AppVersionModel();
    }

    @Override
    protected void handleResponse(int requestCode, MdlBaseHttpResp response) {
        if (requestCode == 1) {
            view.onVersionFetched(response);
        }
    }

    public void checkVersion() {
        if (model != null) {
            // Loading is shown only when a model exists, since the whole body is skipped for a
            // null model.
            view.showLoading();
            model.fetchVersion(1, this);
        }
    }
}
