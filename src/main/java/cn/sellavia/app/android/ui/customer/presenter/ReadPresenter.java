/*
 * Sends a parameter map through ReadParamRequest and hands the reply to a ReadView. upload shows
 * loading and passes the presenter as the callback under type code 2, and handleResponse forwards
 * only type 2 replies to showReadResult.
 */
package cn.sellavia.app.android.ui.customer.presenter;

import cn.sellavia.app.android.ui.customer.request.ReadParamRequest;
import cn.sellavia.app.android.ui.customer.view.ReadView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class ReadPresenter extends BasePresenter<ReadView, ReadParamRequest> {

    public ReadPresenter(ReadView view) {
        this.view = view;
        this.model = new ReadParamRequest();
    }

    @Override
    protected void handleResponse(int type, MdlBaseHttpResp mdlBaseHttpResp) {
        if (type == 2) {
            view.showReadResult(mdlBaseHttpResp);
        }
    }

    public void upload(Map params) {
        // A null model skips both the loading view and the request.
        if (model != null) {
            view.showLoading();
            model.request(2, params, this);
        }
    }


}
