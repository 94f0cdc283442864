/*
 * Drives a SetupView over ParamSyncPresenter through three requests, each tagged with its own type
 * code. upload sends a map as type 1, updateParams sends device parameters built by
 * ReadDeviceParamUtil as type 2, and writePrescription sends a prescription record as type 3.
 * handleResponse routes each code to its view method and closes the toast loading dialog for codes
 * 2 and 3.
 */
package cn.sellavia.app.android.ui.customer.presenter;

import android.app.Activity;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlPrescriptionResponse;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.customer.request.ParamSyncPresenter;
import cn.sellavia.app.android.ui.customer.view.SetupView;

import app.resources.util.ToastUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class SetupPresenter extends BasePresenter<SetupView, ParamSyncPresenter> {

    public SetupPresenter(SetupView view) {
        this.view = view;
        this.model = new ParamSyncPresenter();
    }

    @Override
    protected void handleResponse(int type, MdlBaseHttpResp mdlBaseHttpResp) {
        switch (type) {
            case 1:
                view.showPrescription(mdlBaseHttpResp);
                break;
            case 2:
                // The cast requires the view to be an Activity, and any other SetupView
                // implementation fails here with a ClassCastException.
                ToastUtil.dismissLoading((Activity) view);
                view.showWriteResult(mdlBaseHttpResp);
                break;
            case 3:
                ToastUtil.dismissLoading((Activity) view);
                view.showBatteryParams(mdlBaseHttpResp);
                break;
            default:
                break;
        }
    }

    public void upload(Map params) {
        if (model != null) {
            view.showLoading();
            model.submitParams(1, params, this);
        }
    }

    public void writePrescription(MdlPrescriptionResponse record) {
        ToastUtil.showLoading((Activity) view, R.string.writing_2_device);
        model.compareRemoteParams(3, record, this);
    }

    public void updateParams() {
        if (model == null) {
            return;
        }
        view.showLoading();
        Map<String, Object> params = ReadDeviceParamUtil.setupUploadParam("更新验配参数");

        // A null parameter map leaves nothing to send, so the loading started above is hidden
        // again.
        if (params == null) {
            view.hideLoading();
            return;
        }
        model.submitParamsAlt(2, params, this);
    }


}
