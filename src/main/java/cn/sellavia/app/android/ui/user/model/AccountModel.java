/*
 * Wraps five UserService calls so that a caller gets one result or one error through a
 * RequestCallback, tagged with the caller's integer code. Every method builds the same anonymous
 * Observer. It stores the subscription handle in the inherited disposable field, sends a reply to
 * onResponse and a failure to onError2, and ignores completion. The field is shared by all five
 * methods, so it holds only the handle of the request that subscribed most recently.
 */
package cn.sellavia.app.android.ui.user.model;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AccountModel extends DisposableHolder {

    /**
     * Sends args to loginBySmsCode. idx is handed back unchanged, so one callback can tell replies
     * from several requests apart.
     */
    public void queryAccount(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().loginBySmsCode(args, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Overwrites any handle stored by an earlier call, whichever method started that
                // call.
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp baseResp) {
                // idx is captured from the outer call, so a reply reaches the callback under the
                // code it was requested with; for example, 4 in gives 4 out.
                callback.onResponse(idx,baseResp);
            }

            @Override
            public void onError(Throwable e) {
                // A failure goes to onError2 with the same code, and onResponse is not called for
                // it.
                callback.onError2(idx,e);
            }

            // Left empty, so the callback learns of success only through onNext; a stream that
            // completes without an item produces no callback at all.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern as queryAccount, but forwards args to getUserInfo.
     */
    public void bindAccount(final int idx, Map<String, Object> args, final RequestCallback callback) {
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
     * Same pattern, forwarding args to login.
     */
    public void unbindAccount(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().login(args, new Observer<MdlBaseHttpResp>() {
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
     * Same pattern, forwarding args to loginByPhone.
     */
    public void resetAccount(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().loginByPhone(args, new Observer<MdlBaseHttpResp>() {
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
     * Same pattern, forwarding args to postPhoneInfo.
     */
    public void updateAccount(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().postPhoneInfo(args, new Observer<MdlBaseHttpResp>() {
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
