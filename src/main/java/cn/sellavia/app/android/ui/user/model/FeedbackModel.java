/*
 * Passes the results of three UserService calls to a RequestCallback, returning each reply or
 * error under the integer code the caller supplied. Two of the methods forward a request map,
 * while loadFeedbackList sends none. All three store their subscription in the inherited
 * disposable field, so the field keeps only the most recent handle. None of them reacts to
 * completion.
 */
package cn.sellavia.app.android.ui.user.model;

import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class FeedbackModel extends DisposableHolder {
    /**
     * Forwards args to updateWeChat, and idx comes back with the reply or the error.
     */
    public void submitFeedback(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().updateWeChat(args, new Observer<MdlBaseHttpResp>() {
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
     * Takes no request map, because getAssociatedOrgs is called with only the Observer. The caller
     * supplies just the code and the callback.
     */
    public void loadFeedbackList(final int idx, final RequestCallback callback) {
        UserService.getInstance().getAssociatedOrgs(new Observer<MdlBaseHttpResp>() {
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

            // Empty, so a completion without an item leaves the callback uninformed.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same pattern, forwarding args to updateUser.
     */
    public void deleteFeedback(final int idx, Map<String, Object> args, final RequestCallback callback) {
        UserService.getInstance().updateUser(args, new Observer<MdlBaseHttpResp>() {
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
