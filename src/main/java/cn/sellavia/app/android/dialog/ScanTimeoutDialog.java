/*
 * Shows a dialog after a scan times out. It offers Close and, when the constructor flag is set, a
 * retry button that counts down and retries on its own. Both buttons go through onClick, which
 * calls the matching listener method and then dismisses for any click. The countdown is an RxJava
 * interval whose Disposable is held in a field, so only one runs at a time and
 * onDetachedFromWindow can cancel it. When it completes it calls onRetry and dismisses, as a tap
 * on the retry button does.
 */
package cn.sellavia.app.android.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.sellavia.app.android.R;

import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ScanTimeoutDialog extends AlertDialog implements View.OnClickListener {
    private FragmentActivity activity;
    private TimeoutListener listener;
    private boolean showRebootOption;
    private Disposable disposable;
    /**
     * Public, so callers can reach the retry button directly; it is bound in initViews.
     */
    public TextView rebootButton;

    public ScanTimeoutDialog(@NonNull FragmentActivity activity, TimeoutListener listener, boolean supportAgainScan) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.listener = listener;
        showRebootOption = supportAgainScan;
    }

    private void disposeTimer() {
        // Clears the field only after disposing a live subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void notifyRetry() {
        if (listener != null) {
            listener.onRetry();
        }
    }

    private void initViews() {
        findViewById(R.id.tvClose).setOnClickListener(this);
        rebootButton = findViewById(R.id.tvRebootBluetooth2AgainScan);
        rebootButton.setOnClickListener(this);
        // The divider and the retry button are shown or hidden together by the constructor flag;
        // the countdown starts only when the button is visible.
        findViewById(R.id.line1).setVisibility(showRebootOption ? View.VISIBLE : View.GONE);
        rebootButton.setVisibility(showRebootOption ? View.VISIBLE : View.GONE);
        if (showRebootOption) {
            int count = 5;
            startCountdown(count);
        }
    }

    private void updateCountdownText(int count) {
        String text = ResUtil.getString(R.string.reboot_2_rescan_ble, count);
        rebootButton.setText(text);
    }

    private void startCountdown(int finalCount) {
        // A non-null disposable means a countdown is already running, so a second call does
        // nothing.
        if (disposable != null) {
            return;
        }
        // Shows the start value right away, before the first emission.
        updateCountdownText(finalCount);
        // The interval fires at once and then every second; map turns tick n into finalCount - n
        // and take keeps finalCount + 1 values, so a start of 5 shows 5, 4, 3, 2, 1, 0 over about
        // five seconds and then completes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long n) {
                        return finalCount - n.intValue();
                    }
                })
                .take(finalCount + 1)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Storing the handle here is what lets disposeTimer and the guard in
                        // startCountdown see the running countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        updateCountdownText(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposeTimer();
                    }

                    @Override
                    public void onComplete() {
                        // Reaching zero acts like a tap on the retry button: onRetry runs and the
                        // dialog closes.
                        disposeTimer();
                        notifyRetry();
                        dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click reaches the dismiss below, so the close path and the retry path both close
        // the dialog.
        if (id == R.id.tvClose) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.tvRebootBluetooth2AgainScan) {
            notifyRetry();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = StringUtil.getDisplayMetrics(activity);
        // Horizontal padding is 20 raw pixels and vertical padding 25dp; the width is 95% of the
        // screen, e.g. 1080 px gives 1026 px.
        dialogWindow.getDecorView().setPadding(
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25),
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25)
        );
        dialogWindow.setLayout((int) (d.widthPixels * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_scan_timeout);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a running countdown so it cannot call onRetry or dismiss after the window is
        // gone.
        disposeTimer();
    }

    public interface TimeoutListener {
        void onRetry();

        void onClose();
    }
}
