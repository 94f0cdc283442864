/*
 * Runs a hearing test screen. initView binds the views, loads the GIF and starts device
 * calibration through DeviceInitQueue. Only when calibration succeeds are the connected sides set
 * to volume 66, the animation started and the presenter told to begin testing. The busy flag
 * blocks the back key and the heard button meanwhile. The presenter drives the screen back through
 * the AudiometryView methods: progress, test kind, per-stage result dialogs whose dismissal
 * continues the test, and a final result handed to AudiometryFinalResultActivity. onDestroy frees
 * the animation, the dialog and the calibration queue.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.labels.ThresholdLabels;
import app.device.DeviceInitQueue;
import app.core.base.common.data.device.DeviceManager;

import lib.android.common.base.util.FormatUtil;
import ca.soldator.util.LogUtil;
import app.resources.util.StringUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.AudiometryResultDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.audiometry.mvp.presenter.AudiometryPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryView;
import cn.sellavia.app.android.ui.common.MVPBaseHandleBLEActivity;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 听力测试界面
 */
@Deprecated
public class AudiometryActivity extends MVPBaseHandleBLEActivity<AudiometryPresenter> implements AudiometryView {

    private TextView kindText;
    private TextView progressText;
    private TextView noticeText;
    private ProgressBar progressBar;

    private GifImageView animationView;
    private GifDrawable animationDrawable;

    private Button heardButton;
    private AudiometryResultDialog resultDialog;

    /**
     * Set from the return value of calibrationHelper.start(). It is cleared by onCalibrated, by
     * onCalibrationFailed or by event types 226 and 229; while it is true, back and the heard
     * button only show a wait toast.
     */
    private boolean busy;

    /**
     * Wall-clock milliseconds of the last accepted heard click; starting at 0 lets the first click
     * pass the gap check.
     */
    private long lastClickTime = 0;

    private DeviceInitQueue calibrationHelper;

    @Override
    protected AudiometryPresenter createPresenter() {
        return new AudiometryPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_audiometry;
    }

    @Override
    protected int getTitleId() {
        return R.string.smart_audiometry;
    }

    protected void showLeftToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        showLeftToolbar();

        ((ProgressBar) findView(R.id.seekBarNav)).setProgress(1);
        ((TextView) findView(R.id.tvCalibration)).setTextColor(StringUtil.getColor(R.color.red_1));

        kindText = findView(R.id.tvAudiometryKind);
        noticeText = findView(R.id.tvAudiometryNotice);

        animationView = findView(R.id.gifAudiometryAnimation);
        // If the GIF can't be read, the exception is only printed, animationDrawable stays null
        // and the view gets a null background.
        try {
            animationDrawable = new GifDrawable(getResources(), R.drawable.ic_gif_audiometry);

        } catch (IOException e) {
            e.printStackTrace();
        }
        animationView.setBackground(animationDrawable);

        progressText = findView(R.id.tvProgress);
        progressBar = findView(R.id.pbProgress);

        heardButton = findView(R.id.btnIHeard);

        // Calibration is started last, so every view and the animation drawable used by
        // playAnimation are bound before its callbacks can run.
        startCalibration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The screen closes with a toast when the device manager reports busy or neither side is
        // connected, so at least one connected side is required.
        if (DeviceManager.isBusy()
                || (!DeviceManager.isLeftConnected()
                && !DeviceManager.isRightConnected())) {
            LogUtil.toast(R.string.device_no_connected);
            finish();
        }
    }

    @Override
    protected void onBackClick() {
        if (busy) {
            LogUtil.toast(R.string.initializing_device_and_wait);
            return;
        }
        super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        dismissResultDialog();
        stopCalibration();
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);

        int eventType = event.eventType;
        switch (eventType) {
            // Both event types end the busy state in the same way the calibration callbacks do.
            case 226:
            case 229:
                busy = false;
                break;
        }
    }

    public void clickIHeard(View v) {
        if (busy) {
            LogUtil.toast(R.string.initializing_device_and_wait);
            return;
        }

        long t = System.currentTimeMillis();
        // Clicks less than 1800 ms apart are rejected without updating lastClickTime. For example,
        // with clicks at 10000 and 11000 the gap is 1000, so the second click only toasts and the
        // next accepted click must come at 11800 or later.
        if ((t - lastClickTime) < 1800) {
            LogUtil.toast(R.string.click_too_fast);
            return;
        }
        lastClickTime = t;

        presenter.onHeard();
    }

    @Override
    public void showAudiometryKind(int audiometryKind) {
        kindText.setText(ThresholdLabels.getText(audiometryKind));
        // Kinds 12 and 22 set the same uncomfortable-level notice; any other kind leaves the
        // notice text as it was.
        if (audiometryKind == 12) {
            noticeText.setText(R.string.audiometry_notice_uncomfortable);
        } else if (audiometryKind == 22) {
            noticeText.setText(R.string.audiometry_notice_uncomfortable);
        }
    }

    @Override
    public void updateProgress(int progress) {
        // The doubled percent sign prints a literal one, so 42 shows as "42%".
        progressText.setText(FormatUtil.format("%d%%", progress));
        progressBar.setProgress(progress);
    }

    @Override
    public void showTooNoisy() {
        heardButton.setText(R.string.too_noisy);
    }

    @Override
    public void showResultDialog(int totalScore, int ears, ArrayList<MdlAudiometryItem> results) {
        resultDialog = new AudiometryResultDialog(this, totalScore, ears, results, new AudiometryResultDialog.OnClickGoListener() {
            @Override
            public void onClickGo() {
                LogUtil.log("点击了AudiometryResultDialog--clickGo");
            }
        });
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog is what lets the presenter continue with the same ears value,
                // since the go callback only logs. Dialog.cancel() also dismisses, so
                // dismissResultDialog triggers this listener too.
                presenter.continueAudiometry(ears);
            }
        });
        resultDialog.show();
    }

    /**
     * Cancels only a showing dialog but always drops the reference, so calling it with no dialog
     * is harmless.
     */
    private void dismissResultDialog() {
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.cancel();
            }
            resultDialog = null;
        }
    }

    @Override
    public void onAudiometryFinished(ArrayList<MdlAudiometryItem> finalResult) {
        updateProgress(100);
        stopAnimation();

        LogUtil.log("测听完成，结果为:%s", finalResult.toString());

        heardButton.setEnabled(false);
        Intent intent = new Intent(this, AudiometryFinalResultActivity.class);
        // The "_CONTENT" key must match what AudiometryFinalResultActivity reads back as a
        // parcelable list.
        intent.putParcelableArrayListExtra("_CONTENT", finalResult);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void onDeviceConnected() {
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onResponse(MdlBaseHttpResp resp) {
    }

    @Override
    public void onScanNewDevice(MdlScanNewDevice newDevice) {
    }

    @Override
    public void onScanFinished() {

    }

    private void stopAnimation() {
        // The drawable is stopped if it was playing, then its native buffer is recycled.
        stopPlayingAnimation();
        // The null guard makes repeated calls harmless: onAudiometryFinished and onDestroy both
        // call this, and the second call finds the drawable cleared. The background is detached
        // before recycling, so the view keeps no reference to the recycled drawable.
        if (animationDrawable != null) {
            animationView.setBackground(null);
            animationDrawable.recycle();
            animationDrawable = null;
        }
    }


    private void playAnimation() {
        // The start is skipped if the animation is already playing, but the test is started in
        // either case.
        if (!animationDrawable.isPlaying()) {
            animationDrawable.start();
        }

        presenter.startAudiometry();
    }


    private void startCalibration() {
        // The queue and its callback are built once and reused; each call still restarts the queue
        // and resets busy from start()'s result.
        if (calibrationHelper == null) {
            calibrationHelper = new DeviceInitQueue(this, new DeviceInitQueue.Callback() {

                @Override
                public void onSideCalibrated(ChipProfileModel.Side ear) {

                }

                @Override
                public void onCalibrated() {
                    busy = false;

                    // Only connected sides get volume 66, and this happens before the animation
                    // and the test start.
                    if (DeviceManager.isLeftConnected()) {
                        DeviceManager.setVolume(ChipProfileModel.Side.Left, 66);
                    }

                    if (DeviceManager.isRightConnected()) {
                        DeviceManager.setVolume(ChipProfileModel.Side.Right, 66);
                    }

                    playAnimation();
                }

                @Override
                public void onCalibrationFailed() {
                    // On failure only busy is cleared: no volume is set and no test starts, but
                    // the user can now leave with back.
                    busy = false;
                }
            });
        }

        busy = calibrationHelper.start();
    }

    private void stopCalibration() {
        if (calibrationHelper != null) {
            // Released in onDestroy whether or not calibration finished.
            calibrationHelper.release();
        }
    }

    /**
     * Returns whether a playing animation was actually stopped; stopAnimation ignores this value.
     */
    private boolean stopPlayingAnimation() {
        if (animationDrawable != null && animationDrawable.isPlaying()) {
            animationDrawable.stop();
            return true;
        }

        return false;
    }

}
