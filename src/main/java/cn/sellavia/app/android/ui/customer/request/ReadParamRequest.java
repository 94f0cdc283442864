/*
 * Wraps PrescriptionService.savePatientIssues. Each call subscribes an Observer that reports the
 * reply or the error back to the RequestCallback under the caller's type code.
 */
package cn.sellavia.app.android.ui.customer.request;

import app.net.service.PrescriptionService;
import app.resources.callback.RequestCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class ReadParamRequest extends DisposableHolder {

    public void request(int type, Map params, RequestCallback callback) {
        PrescriptionService.getInstance().savePatientIssues(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept in the inherited disposable field, and each new request overwrites it, so
                // only the latest subscription is held.
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                callback.onResponse(type, mdlBaseHttpResp);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError2(type, e);
            }

            // Completion is not reported, so the callback hears only from onResponse or onError2.
            @Override
            public void onComplete() {
            }
        });
    }

}
