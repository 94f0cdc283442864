/*
 * Sends a parameter map through WriteParamRequest and hands the reply to a ProbeView. upload shows
 * the loading state and passes the presenter itself as the callback under type code 2, and
 * handleResponse forwards only type 2 replies to showProbeResult.
 */
package cn.sellavia.app.android.ui.customer.presenter;

import cn.sellavia.app.android.ui.customer.request.WriteParamRequest;
import cn.sellavia.app.android.ui.customer.view.ProbeView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class ProbePresenter extends BasePresenter<ProbeView, WriteParamRequest> {

    public ProbePresenter(ProbeView view) {
        this.view = view;
        this.model = new WriteParamRequest();
    }

    @Override
    protected void handleResponse(int type, MdlBaseHttpResp mdlBaseHttpResp) {
        if (type == 2) {
            view.showProbeResult(mdlBaseHttpResp);
        }
    }

    public void upload(Map params) {
        // With no model, nothing is sent and no loading is shown.
        if (model != null) {
            view.showLoading();
            model.request(2, params, this);
        }
    }

}
