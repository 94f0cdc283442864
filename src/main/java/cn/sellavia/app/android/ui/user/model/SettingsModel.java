/*
 * Passes a request map to one of two UserService calls and returns the outcome to a
 * RequestCallback under the caller's code. A reply goes through onResponse and a failure through
 * onError2. Both methods write their subscription to the inherited disposable field, so it ends up
 * holding whichever request subscribed last.
 */
package cn.sellavia.app.android.ui.user.model;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class SettingsModel extends DisposableHolder {
    /**
     * Forwards args to updatePathographies, and idx is handed back with the result.
     */
    public void querySettings(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().updatePathographies(args, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp baseResp) {
                callback.onResponse(idx,baseResp);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError2(idx,e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern, forwarding args to getPathographies.
     */
    public void updateSettings(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().getPathographies(args, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp baseResp) {
                callback.onResponse(idx,baseResp);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError2(idx,e);
            }

            // Empty, so completion on its own triggers no callback.
            @Override
            public void onComplete() {

            }
        });
    }
}
