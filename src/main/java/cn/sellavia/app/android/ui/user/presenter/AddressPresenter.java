/*
 * Connects a UserInfoView to an AddressModel. Each request shows loading and starts one model call
 * under a code, and handleResponse hands the reply to the view method for that code. When the
 * model is null, no request runs and loading is not shown.
 */
package cn.sellavia.app.android.ui.user.presenter;

import cn.sellavia.app.android.ui.user.model.AddressModel;
import cn.sellavia.app.android.ui.user.view.UserInfoView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class AddressPresenter extends BasePresenter<UserInfoView, AddressModel> {

    public AddressPresenter(UserInfoView view) {
        this.view = view;
        this.model = new AddressModel();
    }

    @Override
    protected void handleResponse(int idx, MdlBaseHttpResp baseResp) {
        switch (idx) {
            case 1:
                view.onUpdateResult(baseResp);
                break;

            case 2:
                view.onVerifyResult(baseResp);
                break;

            case 3:
                view.onDeleteResult(baseResp);
                break;
            // Code 5 is sent by requestAdd.
            case 5:
                view.onUserInfoLoaded(baseResp);
                break;
        }
    }

    /**
     * Code 2 sends the queryAddress reply to onVerifyResult.
     */
    public void requestList(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.queryAddress(2, args, this);
        }
    }

    /**
     * Code 5 sends the saveAddress reply to onUserInfoLoaded.
     */
    public void requestAdd(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.saveAddress(5, args, this);
        }
    }

    /**
     * Code 1 sends the deleteAddress reply to onUpdateResult.
     */
    public void requestEdit(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.deleteAddress(1, args, this);
        }
    }

    /**
     * Code 3 sends the setDefaultAddress reply to onDeleteResult.
     */
    public void requestDelete(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.setDefaultAddress(3, args, this);
        }
    }
}
