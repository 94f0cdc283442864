/*
 * Requests the test record list through TestSheetService.getTestRecords. It forwards either the
 * response or the error to the RequestCallback along with the caller's request code.
 */
package cn.sellavia.app.android.ui.audiometry.result;

import app.net.service.TestSheetService;
import app.resources.callback.RequestCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class TestRecordListFetcher extends DisposableHolder {

    public void queryRecordList(final int requestCode, final Map paramMap, final RequestCallback callback) {
        TestSheetService.getInstance().getTestRecords(paramMap, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                // The whole response object is passed on; no Code check happens here.
                callback.onSuccess(requestCode, mdlBaseHttpResp);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The inherited disposable field keeps this subscription so the holder can dispose
                // it; each call replaces the previous handle.
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(requestCode, e);
            }
        });
    }
}
