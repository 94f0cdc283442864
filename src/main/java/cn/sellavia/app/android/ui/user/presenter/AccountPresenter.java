/*
 * Drives an AccountView. Each request method shows loading and starts one AccountModel call tagged
 * with a code, and handleResponse maps that code to the view method that shows the result. The
 * class also runs a once-per-second countdown for the view, kept in its own disposable field that
 * is separate from the model's. A new countdown is ignored while one is held, and detachView and
 * the three requests that call unbindAccount or resetAccount stop it first.
 */
package cn.sellavia.app.android.ui.user.presenter;

import cn.sellavia.app.android.ui.user.model.AccountModel;
import cn.sellavia.app.android.ui.user.view.AccountView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 验证码Presenter<br>
 */
public class AccountPresenter extends BasePresenter<AccountView, AccountModel> {

    /**
     * Handle of the running countdown. Null means none is running, and only then does
     * startCountdown begin a new one.
     */
    private Disposable disposable;

    public AccountPresenter(AccountView view) {
        this.view = view;
        this.model = new AccountModel();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops the countdown so its ticks no longer call the view after detaching.
        stopCountdown();
    }

    @Override
    protected void handleResponse(int idx, MdlBaseHttpResp baseResp) {
        // Codes with no case fall through without calling the view.
        switch (idx) {
            case 1:
                view.onBindResult(baseResp);
                break;

            case 2:
                view.onUnbindResult(baseResp);
                break;

            case 3:
                view.onRebindResult(baseResp);
                break;

            // Code 4 comes from requestInfo, and code 7 shares the same result method.
            case 4:
            case 7:
                view.onCheckCodeResult(baseResp);
                break;

            case 5:
                view.onUserInfoRefreshed(baseResp);
                break;

            case 6:
                view.onUserInfoLoaded(baseResp);
                break;
            // requestLogout sends code 8, so its reply goes to onRawResult.
            case 8:
                view.onRawResult(baseResp);
                break;

        }
    }

    /**
     * Does nothing, not even showing loading, when model is null. Code 4 routes the queryAccount
     * reply to onCheckCodeResult.
     */
    public void requestInfo(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.queryAccount(4, args, this);
        }
    }

    /**
     * requestVerify and requestReset call the same bindAccount. Only their codes, 5 and 6, send
     * the replies to different view methods.
     */
    public void requestVerify(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.bindAccount(5, args, this);
        }
    }

    /**
     * 请求用户数据刷新
     *
     * @param args
     */
    public void requestReset(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.bindAccount(6, args, this);
        }
    }

    public void requestPhoneUpdate(Map<String, Object> args) {
        if (model != null) {
            // Stops any running countdown before sending the request, so the ticks end once this
            // request is made.
            stopCountdown();
            view.showLoading();
            model.unbindAccount(3, args, this);
        }
    }

    /**
     * Same model call as requestPhoneUpdate, but code 1 instead of 3 sends the reply to
     * onBindResult.
     */
    public void requestEmailUpdate(Map<String, Object> args) {
        if (model != null) {
            stopCountdown();
            view.showLoading();
            model.unbindAccount(1, args, this);
        }
    }

    public void requestPasswordUpdate(Map<String, Object> args) {
        if (model != null) {
            stopCountdown();
            view.showLoading();
            model.resetAccount(2, args, this);
        }
    }

    /**
     * 开始倒计时
     */
    public synchronized void startCountdown(final int total) {
        // Returns at once while a countdown handle is held, so a second call does not start a
        // parallel timer. synchronized serializes concurrent callers of this method.
        if (disposable != null) return;
        // interval emits immediately and then every second on an io thread. Values are observed on
        // the main thread so the view can be updated, and take(total + 1) ends after the tick that
        // reaches 0, which is 61 values for a total of 60.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long count) {
                        // Turns the tick count into seconds left: with a total of 60, ticks 0, 1,
                        // …, 60 map to 60, 59, …, 0.
                        return total - count.intValue();
                    }
                })
                .take(total + 1)
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that stopCountdown and the guard at the top can find it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer seconds) {
                        view.onCountdownTick(seconds);
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopCountdown();
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the handle here lets a later startCountdown run again, and only
                        // then is the dialog dismissed.
                        stopCountdown();
                        view.dismissDialog();
                    }
                });
    }

    /**
     * 释放Disposable
     */
    public void stopCountdown() {
        // Can be called when nothing is running: a null handle is skipped, and an already disposed
        // handle is only cleared.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            // Setting the field to null, not just disposing the handle, is what lets
            // startCountdown start again.
            disposable = null;
        }
    }

    /**
     * Code 8 sends the updateAccount reply to onRawResult.
     */
    public void requestLogout(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.updateAccount(8, args, this);
        }
    }
}
