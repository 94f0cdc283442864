/*
 * Sends a parameter map through UserService.postPhoneInfo and passes the outcome to a
 * RequestCallback. Each result carries the caller's request code, so one callback can serve
 * several requests.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AudiometryRecordFetcher extends DisposableHolder {

    public void fetchRecords(final int requestCode, final Map paramMap, final RequestCallback callback) {
        UserService.getInstance().postPhoneInfo(paramMap, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                callback.onSuccess(requestCode, mdlBaseHttpResp);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Keeps the subscription in the inherited disposable field so the holder can
                // cancel it; a later call overwrites the earlier handle.
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }
        });
    }
}
