/*
 * Drives a MedicalHistoryView from a SettingsModel. Each request shows loading and starts one
 * model call under a code, and handleResponse routes the reply to the view method for that code.
 */
package cn.sellavia.app.android.ui.user.presenter;

import cn.sellavia.app.android.ui.user.model.SettingsModel;
import cn.sellavia.app.android.ui.user.view.MedicalHistoryView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

/**
 * 设置Presenter<br>
 */
public class SettingsPresenter extends BasePresenter<MedicalHistoryView, SettingsModel> {

    public SettingsPresenter(MedicalHistoryView view) {
        this.view = view;
        this.model = new SettingsModel();
    }

    @Override
    protected void handleResponse(int idx, MdlBaseHttpResp baseResp) {
        // Codes with no case fall through without calling the view.
        switch (idx) {
            case 1:
                view.onMedicalHistoryLoaded(baseResp);
                break;
            case 2:
                view.onSaveResult(baseResp);
                break;
        }
    }

    /**
     * Does nothing when model is null.
     */
    public void requestSettings(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            // Uses code 2, so the reply goes to onSaveResult.
            model.querySettings(2, args, this);
        }
    }

    /**
     * Code 1 sends the updateSettings reply to onMedicalHistoryLoaded.
     */
    public void saveSettings(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.updateSettings(1, args, this);
        }
    }
}
