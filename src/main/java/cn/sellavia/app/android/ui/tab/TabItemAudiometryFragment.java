/*
 * Shows the audiometry tab's start button and, while either side is connected, counts down from
 * five on it and then opens SelectRubberStopperActivity by itself. The countdown starts in
 * initView and again in onVisible and is disposed in onInvisible, so leaving the tab stops the
 * automatic jump. A tap skips the wait when a device is connected and otherwise toasts.
 */
package cn.sellavia.app.android.ui.tab;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.audiometry.SelectRubberStopperActivity;

import com.briravio.guoguo.babylib.ui.BaseFragment;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TabItemAudiometryFragment extends BaseFragment {

    /**
     * Handle of the running countdown, kept so cancelCountdown can stop it; null when none has
     * started or after a cancel.
     */
    private Disposable countdownDisposable;
    private Button startButton;

    public static TabItemAudiometryFragment newInstance() {
        return new TabItemAudiometryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_audiometry;
    }

    @Override
    protected void onVisible() {
        startCountdown();
    }

    @Override
    protected int getTitleRes() {
        return R.string.aid_audiometry;
    }

    @Override
    protected void initView(View view) {
        startButton = findView(R.id.btnGo2Audiometry);
        startButton.setOnClickListener(new GoClickListener());

        startCountdown();
    }

    @Override
    protected void onInvisible() {
        cancelCountdown();
    }

    private class GoClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.btnGo2Audiometry) {
                onGoClicked();
            }
        }
    }

    // 已连接设备时倒计时5秒后自动进入测听
    private void startCountdown() {
        // interval emits 0 through 5 at one-second steps, take(6) stops after the sixth value, and
        // map turns them into 5,4,3,2,1,0. The 0 restores the plain label, and completion right
        // after it opens the next page. With no device connected, the label is reset at once and
        // nothing is scheduled.
        if (BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()) {
            Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<Long, Integer>() {
                @Override
                public Integer apply(Long aLong) {
                    return 5 - aLong.intValue();
                }
            }).take(6).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                    countdownDisposable=d;
                }

                @Override
                public void onNext(Integer integer) {
                    showCountdown(integer);
                }

                @Override
                public void onError(Throwable e) {
                    cancelCountdown();
                }

                @Override
                public void onComplete() {
                    openRubberStopperPage();
                    cancelCountdown();
                }
            });

        } else {
            showCountdown(0);
        }
    }

    /**
     * 0 shows the plain start text; any other value fills the seconds into the
     * start_audiometry_temp string.
     */
    private void showCountdown(int seconds) {
        if (0 == seconds) {
            startButton.setText(R.string.start_audiometry);
        } else {
            startButton.setText(ResUtil.getString(R.string.start_audiometry_temp, seconds));
        }
    }

    /**
     * Nulls the handle only after disposing a live one; an already disposed handle is kept.
     */
    private void cancelCountdown() {
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Requires at least one connected side; cancelling first keeps the countdown from opening the
     * page a second time.
     */
    private void onGoClicked() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        cancelCountdown();
        openRubberStopperPage();
    }

    private void openRubberStopperPage() {
        Intent intent = new Intent(getContext(), SelectRubberStopperActivity.class);
        startActivity(intent);
    }

}
