/*
 * Connects three UserService calls to a RequestCallback. Each method hands the request map to the
 * service, then passes the single reply to onResponse, or the failure to onError2, along with the
 * caller's integer code. The subscription handle goes into the inherited disposable field, which
 * every method overwrites, so only the last request's handle remains. Completion is ignored.
 */
package cn.sellavia.app.android.ui.user.model;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class ProfileModel extends DisposableHolder {
    /**
     * Forwards args to updateCellPhoneNo. idx is returned untouched so the caller can route the
     * reply.
     */
    public void queryProfile(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().updateCellPhoneNo(args, new Observer<MdlBaseHttpResp>() {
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
                // A failure carries the same idx a reply would carry.
                callback.onError2(idx,e);
            }

            // Empty, so the callback is reached only through onNext or onError.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern, forwarding args to sendCellPhoneCode.
     */
    public void submitProfile(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().sendCellPhoneCode(args, new Observer<MdlBaseHttpResp>() {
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
     * Same pattern, forwarding args to mergeAccountPhoneConflict.
     */
    public void updateProfile(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().mergeAccountPhoneConflict(args, new Observer<MdlBaseHttpResp>() {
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
