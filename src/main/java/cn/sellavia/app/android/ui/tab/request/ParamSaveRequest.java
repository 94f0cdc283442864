/*
 * Sends a parameter map to TestSheetService.createPrescription and passes the reply or error to
 * the callback with the caller's request code, keeping the subscription in the inherited
 * disposable field.
 */
package cn.sellavia.app.android.ui.tab.request;

import app.net.service.TestSheetService;
import app.resources.callback.RequestCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * 请求类，处理业务请求
 */
public class ParamSaveRequest extends DisposableHolder {

    public void saveParams(final int requestCode, Map map, final RequestCallback callback) {
        // Replies are forwarded without checking their code, so any check of Code is left to the
        // callback.
        TestSheetService.getInstance().createPrescription(map, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                callback.onResponse(requestCode, resp);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e){
                callback.onError(requestCode, e);
            }

        });

    }


}
