/*
 * Drives a LoginView. Three request methods show loading and start a ProfileModel call under a
 * code, and handleResponse sends each reply to the view method for that code. The class also runs
 * a per-second countdown held in its own disposable field. startCountdown ignores calls while a
 * countdown is held, and detachView and stopCountdown both release it through disposeTimer.
 */
package cn.sellavia.app.android.ui.user.presenter;

import cn.sellavia.app.android.ui.user.model.ProfileModel;
import cn.sellavia.app.android.ui.user.view.LoginView;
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
 * 登录Presenter<br>
 */
public class ProfilePresenter extends BasePresenter<LoginView, ProfileModel> {

    /**
     * Countdown handle. Null means no countdown is running, which startCountdown requires before
     * it starts one.
     */
    private Disposable disposable;

    public ProfilePresenter(LoginView view) {
        this.view = view;
        this.model = new ProfileModel();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Ends the countdown so its ticks stop calling the view after it detaches.
        disposeTimer();
    }

    /**
     * 释放Disposable
     */
    private void disposeTimer() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            // Setting the field to null lets startCountdown begin again.
            disposable = null;
        }
    }

    @Override
    protected void handleResponse(int idx, MdlBaseHttpResp baseResp) {
        switch (idx) {
            case 5:
                view.onLoginResult(baseResp);
                break;

            case 6:
                view.onPasswordReset(baseResp);
                break;

            case 4:
                view.onCheckCodeResult(baseResp);
                break;
        }
    }

    public void requestCode(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            // Code 5 sends the queryProfile reply to onLoginResult.
            model.queryProfile(5, args, this);
        }
    }

    public void requestBind(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            // Code 4 sends the submitProfile reply to onCheckCodeResult.
            model.submitProfile(4, args, this);

        }
    }
    /**
     * 开始倒计时
     */
    public synchronized void startCountdown(final int total) {
        // Skips the call while a countdown is held. synchronized serializes concurrent callers of
        // this method.
        if (disposable != null) return;
        // Emits at once and then every second, with values observed on the main thread for the
        // view. take(total + 1) ends the stream after the tick that shows 0.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long count) {
                        // Gives the seconds left: with a total of 5, ticks 0 through 5 become 5,
                        // 4, 3, 2, 1, 0.
                        return total - count.intValue();
                    }
                })
                .take(total + 1)
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable d) {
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
                        // Releases the handle before dismissing the dialog, so a new countdown can
                        // start.
                        stopCountdown();
                        view.dismissDialog();
                    }
                });
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // Public entry to the same release that detachView uses.
        disposeTimer();
    }

    public void requestReset(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            // Code 6 sends the updateProfile reply to onPasswordReset.
            model.updateProfile(6, args, this);
        }
    }
}
