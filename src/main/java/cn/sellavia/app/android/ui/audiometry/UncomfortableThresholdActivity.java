/*
 * Runs the uncomfortable-threshold hearing test for whichever ear is connected and hands the
 * results to the final result screen. onCreate keeps the screen on and finishes when neither side
 * is connected, and initViews picks the ear image and title, loads the GIF, wires the debounced
 * button and starts a DeviceInitQueue. While that queue runs, the initializing flag blocks button
 * clicks and back navigation. When it finishes, the button is enabled, the GIF starts and
 * presenter.init() begins the test. The presenter then reports progress through showTone, per-side
 * checks through showTestResults and the final items through showItemList.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bluetooth.BluetoothHelper;
import app.device.DeviceInitQueue;
import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.AudiometryResultDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.audiometry.mvp.view.ItemListView;
import cn.sellavia.app.android.ui.audiometry.presenter.HearingTestPresenter;

import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UncomfortableThresholdActivity extends MVPBaseActivity<HearingTestPresenter> implements ItemListView {
    /**
     * Labelled too_noisy in initViews; enabled when device init finishes, disabled on timeout and
     * once results arrive.
     */
    private Button heardButton;
    private AudiometryResultDialog resultDialog;

    /**
     * Stays null if decoding the GIF throws IOException, and is set back to null only when
     * releaseAnimation stops it while playing.
     */
    private GifDrawable animationDrawable;
    private ImageView deviceImage;
    private TextView progressText;
    private ProgressBar progressBar;

    private DeviceInitQueue connectionHelper;
    /**
     * True while DeviceInitQueue.start() reports that init is in progress; cleared by onFinished,
     * onTimeout or event types 226 and 229.
     */
    private boolean initializing;
    /**
     * Time in milliseconds of the last accepted click; starting at 0 lets the first click pass the
     * 1800 ms check.
     */
    private long lastClickTime = 0;

    @Override
    protected int getTitleRes() {
        return 0;
    }

    protected void showToolbarBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_uncomfortable;
    }

    @Override
    protected void initViews() {
        showToolbarBackButton();

        deviceImage = findView(R.id.ivDevice);
        // Left is checked first, so with both sides connected the left image and title are shown.
        if (BluetoothHelper.isLeftConnected()) {
            deviceImage.setImageResource(R.drawable.ic_left_ear_disconnected);
            setTitleRes(R.string.audiometry_left_uncomfortable_threshold);
        } else if (BluetoothHelper.isRightConnected()) {
            deviceImage.setImageResource(R.drawable.ic_right_ear_disconnected);
            setTitleRes(R.string.audiometry_right_uncomfortable_threshold);
        }

        GifImageView gifView = findView(R.id.gifAudiometryAnimation);
        try {
            // If this throws, animationDrawable stays null and the view gets a null background.
            animationDrawable = new GifDrawable(getResources(), R.drawable.ic_gif_audiometry);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifView.setBackground(animationDrawable);

        progressText = findView(R.id.tvProgress);
        progressBar = findView(R.id.pbProgress);

        heardButton = findView(R.id.btnIHeard);
        heardButton.setText(R.string.too_noisy);
        heardButton.setOnClickListener(new DebouncedClickListener());

        // Runs last because the queue callbacks use heardButton, which must already be assigned.
        initConnectionHelper();
    }

    /**
     * Drops clicks while the device is initializing and clicks within 1800 ms of the last accepted
     * one. A rejected click does not move lastClickTime: after a click accepted at 10000 ms, a
     * click at 11500 (1500 ms later) is refused, and one at 11800 (exactly 1800 ms) is accepted.
     */
    private class DebouncedClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            //阻止重入
            if (initializing) {
                ToastUtil.showToast(R.string.initializing_device_and_wait);
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1800) {
                //点的太快了
                ToastUtil.showToast(R.string.click_too_fast);
            } else {
                lastClickTime = System.currentTimeMillis();
                presenter.clickIDidnotHeard();
            }
        }
    }

    @Override
    protected HearingTestPresenter createPresenter() {
        return new HearingTestPresenter(this);
    }

    /**
     * The dismiss listener is removed before cancel, so closing the dialog here does not trigger
     * presenter.restartTest during teardown.
     */
    private void dismissResultDialog() {
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.setOnDismissListener(null);
                resultDialog.cancel();
            }
            resultDialog = null;
        }
    }

    /**
     * The reference is dropped only when the GIF was playing; a stopped drawable is kept.
     */
    private void releaseAnimation() {
        if (stopAnimationIfPlaying()) {
            animationDrawable = null;
        }
    }

    /**
     * The test itself starts through presenter.init() only after the GIF is running; onFinished is
     * the only caller.
     */
    private void startAnimation() {
        if (!animationDrawable.isPlaying()) {
            animationDrawable.start();
        }

        presenter.init();
    }

    /**
     * Builds the queue only once. Its start() result sets initializing, and onSideStarted is left
     * empty.
     */
    private void initConnectionHelper() {
        if (connectionHelper == null) {
            connectionHelper = new DeviceInitQueue(this, new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onSideStarted(ChipProfileModel.Side side) {

                }

                @Override
                public void onFinished() {
                    initializing = false;
                    heardButton.setEnabled(true);
                    startAnimation();
                }

                @Override
                public void onTimeout() {
                    // On timeout the flag is cleared but neither the animation nor the test
                    // starts, so the user can leave and the button is disabled.
                    initializing = false;
                    heardButton.setEnabled(false);
                }
            });
        }
        initializing = connectionHelper.start();
    }

    /**
     * Called from onDestroy so the queue's listener no longer reaches this activity.
     */
    private void releaseConnectionHelper() {
        if (connectionHelper != null) {
            connectionHelper.detach();
        }
    }

    private boolean stopAnimationIfPlaying() {
        if (null != animationDrawable && animationDrawable.isPlaying()) {
            animationDrawable.stop();
            return true;
        }
        return false;
    }

    /**
     * Forces the display to 100%, stops the GIF and disables the button. It then passes the list
     * under the "_CONTENT" extra, which the final result activity reads back, and closes this
     * screen.
     */
    @Override
    public void showItemList(ArrayList<MdlAudiometryItem> list) {
        showTone(100d);
        //停止动画
        releaseAnimation();

        ToastUtil.log("测听完成，不舒适阈结果为:%s", list.toString());
        heardButton.setEnabled(false);

        Intent intent = new Intent(UncomfortableThresholdActivity.this, UncomfortableThresholdFinalResultActivity.class);
        intent.putParcelableArrayListExtra("_CONTENT", list);
        startActivity(intent);
        finish();
    }

    @Override
    public void showTone(double currentTotalProgress) {
        // For 42.56 the text reads "42.6%" while the int cast sets the bar to 42.
        String s = StringUtil.format("%.1f%%", currentTotalProgress);
        progressText.setText(s);
        progressBar.setProgress((int) currentTotalProgress);
    }

    @Override
    public void showTestResults(int presenterSide, final int presenterMode, ArrayList<MdlAudiometryItem> testResult) {
        /*结果校验的弹窗*/
        resultDialog = new AudiometryResultDialog(UncomfortableThresholdActivity.this, presenterSide, presenterMode, testResult, new AudiometryResultDialog.OnGoListener() {
            @Override
            public void onGo() {
                ToastUtil.log("点击了AudiometryResultDialog--clickGo");
            }
        });
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.restartTest(presenterMode);

                if (presenterMode == 22) {
                    deviceImage.setImageResource(R.drawable.ic_right_ear_disconnected);
                    setTitleRes(R.string.audiometry_right_uncomfortable_threshold);
                }
            }
        });
        resultDialog.show();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the display on for the length of the test.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.showToast(R.string.device_no_connected);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: stop the GIF, close the result dialog without its restart listener,
        // then detach the init queue.
        super.onDestroy();

        releaseAnimation();
        dismissResultDialog();
        releaseConnectionHelper();
    }

    @Override
    public void onEventBusMessage(MdlEventBus eventBusData) {
        super.onEventBusMessage(eventBusData);
        switch (eventBusData.eventType) {
            // Both event types clear the flag and close the screen.
            case 226:
            case 229:
                initializing = false;
                finish();
                break;
        }
    }

    @Override
    protected void goBack() {
        // Back navigation is refused while the device is initializing, as clicks are.
        if (initializing) {
            ToastUtil.showToast(R.string.initializing_device_and_wait);
        } else {
            super.goBack();
        }
    }
}
