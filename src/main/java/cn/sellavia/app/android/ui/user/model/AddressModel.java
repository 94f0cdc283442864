/*
 * Forwards a request map to one of four UserService calls and passes the single outcome to a
 * RequestCallback under the caller's integer code. Each method uses the same Observer shape: it
 * stores the subscription in the inherited disposable field, sends a reply to onResponse and a
 * failure to onError2, and ignores completion. Every method writes that one field, so it holds
 * only the handle of the request started last.
 */
package cn.sellavia.app.android.ui.user.model;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AddressModel extends DisposableHolder {
    /**
     * Calls getInitPassword with args. The callback receives idx back, so it can tell this reply
     * from others.
     */
    public void queryAddress(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().getInitPassword(args, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Replaces whatever handle an earlier request left here.
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp baseResp) {
                callback.onResponse(idx,baseResp);
            }

            @Override
            public void onError(Throwable e) {
                // An error goes only to onError2, carrying the same idx a reply would carry.
                callback.onError2(idx,e);
            }

            // Empty, so a completion with no item never reaches the callback.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern, forwarding args to getUserInfo.
     */
    public void saveAddress(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().getUserInfo(args, new Observer<MdlBaseHttpResp>() {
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
     * Same pattern, forwarding args to initPassword.
     */
    public void deleteAddress(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().initPassword(args, new Observer<MdlBaseHttpResp>() {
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
     * Same pattern, forwarding args to updatePassword.
     */
    public void setDefaultAddress(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().updatePassword(args, new Observer<MdlBaseHttpResp>() {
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

}
