/*
 * Requests the app version from the VersionService singleton and reports back through a
 * RequestCallback. Each result is tagged with the caller's requestCode so one callback can tell
 * requests apart. The subscription's Disposable is kept in the field inherited from
 * DisposableHolder.
 */
package cn.sellavia.app.android.ui.update.model;

import app.net.service.VersionService;
import app.resources.callback.RequestCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AppVersionCheckModel extends DisposableHolder {

    public void fetchVersion(final int requestCode, final RequestCallback callback) {
        VersionService.getInstance().checkVersion(new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                callback.onResponse(requestCode, resp);
            }

            @Override
            public void onError(Throwable e) {
                // Errors go to onError2 with the same requestCode; completion does nothing.
                callback.onError2(requestCode, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
