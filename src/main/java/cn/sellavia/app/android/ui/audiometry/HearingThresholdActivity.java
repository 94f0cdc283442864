/*
 * Runs a hearing threshold test screen that stays open only while a left or right device is
 * connected. It starts a DeviceInitQueue, and when that finishes it starts the GIF and the
 * presenter's test. Taps on the heard button go to the presenter, which reports back through
 * showTone, showTestResults and showItemList. Dismissing a result dialog makes the presenter
 * continue with startTestForSide. The testInitializing flag is shared by the tap listener, the
 * back handler, the init callbacks and the event bus handler.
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

import app.device.DeviceInitQueue;
import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.AudiometryResultDialog;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.entity.VOProfileCollectionUser;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.audiometry.presenter.ThresholdTestPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryItemsView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HearingThresholdActivity extends MVPBaseActivity<ThresholdTestPresenter> implements AudiometryItemsView {
    private GifDrawable gifDrawable;
    private AudiometryResultDialog resultDialog;
    private Button heardButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private DeviceInitQueue testController;
    /**
     * True while the DeviceInitQueue start is in progress; while it is set, taps on the heard
     * button and back presses only show a wait toast.
     */
    private boolean testInitializing;
    private VOProfileCollectionUser profileUser;

    /**
     * Time in milliseconds of the last accepted tap. Because it starts at 0, the first tap always
     * passes: its gap to the current time is far above 1800.
     */
    private long lastClickTime = 0;

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected ThresholdTestPresenter createPresenter() {
        return new ThresholdTestPresenter(this);
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * Called 200 ms after device initialization finishes; its only action is the presenter's
     * uploadFirmwareVersion.
     */
    private void stopTest() {
        presenter.uploadFirmwareVersion();
    }

    private void dismissResultDialog() {
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                // The dismiss listener is removed first so that cancelling here, as onDestroy
                // does, does not run startTestForSide on a screen being torn down.
                resultDialog.setOnDismissListener(null);
                resultDialog.cancel();
            }
            resultDialog = null;
        }
    }

    private class StartClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            if (testInitializing) {
                ToastUtil.showToast(R.string.initializing_device_and_wait);
                return;
            }
            // A tap within 1800 ms of the last accepted one is rejected and does not update
            // lastClickTime. For example, taps at T, T+1000 and T+2000 are accepted, rejected,
            // accepted, since the third is measured from T.
            if (System.currentTimeMillis() - lastClickTime < 1800) {
                ToastUtil.showToast(R.string.click_too_fast);
                return;
            }
            lastClickTime = System.currentTimeMillis();

            presenter.onClickIHeard();
        }
    }

    /**
     * Final callback of the test. It forces the progress display to 100, stops the animation and
     * disables the button so no more taps reach the presenter before the result screen opens.
     */
    @Override
    public void showItemList(ArrayList<MdlAudiometryItem> itemList) {
        //100%
        showTone(100);
        //stop gif
        stopGif();

        ToastUtil.logInfo("测听完成，结果为:%s", itemList.toString());

        heardButton.setEnabled(false);
        // The profile read in initViews and the finished items go under the same "_DATA" and
        // "_CONTENT" keys that HearingThresholdFinalResultActivity reads.
        Intent intent = new Intent(this, HearingThresholdFinalResultActivity.class);
        intent.putExtra("_DATA", profileUser);
        intent.putParcelableArrayListExtra("_CONTENT", itemList);
        startActivity(intent);
        finish();
    }

    @Override
    public void showTone(double progress) {
        progressText.setText(StringUtil.format("%.1f%%", progress));
        // The bar takes the truncated integer, so 37.9 shows 37 on the bar while the text format
        // keeps one decimal.
        progressBar.setProgress((int) progress);

    }

    @Override
    public void showTestResults(int side, final int frequencyLength, ArrayList<MdlAudiometryItem> itemList) {
        // Each call replaces resultDialog; its OnGoListener only logs.
        resultDialog = new AudiometryResultDialog(HearingThresholdActivity.this, side, frequencyLength, itemList, new AudiometryResultDialog.OnGoListener() {
            @Override
            public void onGo() {
                ToastUtil.logInfo("点击了AudiometryResultDialog--clickGo");
            }
        });

        //monitor the dialog dismiss
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog moves the test on: the presenter starts the next part with
                // the same frequencyLength, and when that value is 21 the title switches to the
                // right-side test.
                presenter.startTestForSide(frequencyLength);
                if (frequencyLength == 21) {
                    setTitleRes(R.string.right_audiometry);
                }
            }
        });
        resultDialog.show();
    }

    /**
     * The queue is created once and reused. start() runs on each call and its return value becomes
     * testInitializing, so a false return clears the wait guard at once.
     */
    private void initTestController() {
        if (testController == null) {
            testController = new DeviceInitQueue(this, new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onTimeout() {
                    // On timeout the guard is cleared but the button is disabled, so no test can
                    // be started from this screen.
                    testInitializing = false;
                    heardButton.setEnabled(false);
                }

                @Override
                public void onSideStarted(ChipProfileModel.Side side) {

                }

                @Override
                public void onFinished() {
                    testInitializing = false;
                    // The button is enabled and the test started through startAnimation before the
                    // 200 ms pause and stopTest.
                    heardButton.setEnabled(true);

                    startAnimation();

                    StringUtil.sleep( 200);
                    stopTest();
                }
            });
        }
        testInitializing = testController.start();
    }

    private void releaseTestController() {
        if (testController != null) {
            testController.detach();
        }
    }

    private void startAnimation() {
        if (!gifDrawable.isPlaying()) {
            gifDrawable.start();
        }
        // onFinished is the only caller, so the presenter's test starts only after device
        // initialization completes.
        presenter.startTest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If neither side is connected, the screen shows a toast and finishes.
        if (BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()) {
            return;
        }
        ToastUtil.showToast(R.string.device_no_connected);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopGif();
        dismissResultDialog();
        releaseTestController();
    }

    /**
     * Returns true only when a drawable exists and is playing at the time of the call.
     */
    private boolean stopGifIfPlaying() {
        if (gifDrawable != null) {
            if (gifDrawable.isPlaying()) {
                gifDrawable.stop();
                return true;
            }
        }
        return false;
    }

    private void stopGif() {
        if (stopGifIfPlaying()) {
            // The field is cleared only when the drawable was playing; a stopped drawable stays
            // referenced.
            gifDrawable = null;
        }
    }

    @Override
    public void showResponse(MdlBaseHttpResp response) {

    }

    @Override
    public void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);

        // Either of these two event types clears the wait guard and closes the screen; other types
        // only reach the superclass handler.
        switch (eventBus.eventType) {
            case 226:
            case 229:
                testInitializing = false;
                finish();
                break;
        }
    }

    @Override
    protected void goBack() {
        // While device initialization runs, back is blocked the same way taps are.
        if (testInitializing) {
            ToastUtil.showToast(R.string.initializing_device_and_wait);
            return;
        }

        super.goBack();
    }

    @Override
    protected void initViews() {
        showBackButton();

        profileUser = (VOProfileCollectionUser) getIntent().getParcelableExtra("_DATA");
        ToastUtil.logInfo("传过来的采集对象:%s", profileUser == null ? "null" : profileUser.toString());

        // Left takes precedence: with both sides connected, the title starts as the left test;
        // with neither, no title is set here.
        if (BluetoothHelper.isLeftConnected()) {
            setTitleRes(R.string.left_audiometry);
        } else if (BluetoothHelper.isRightConnected()) {
            setTitleRes(R.string.right_audiometry);
        }

        GifImageView imageView = findView(R.id.gifAudiometryAnimation);
        try {
            // If loading the GIF throws, the exception is only printed and gifDrawable stays null.
            gifDrawable = new GifDrawable(getResources(), R.drawable.ic_gif_audiometry);
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setBackground(gifDrawable);

        progressText = findView(R.id.tvProgress);
        progressBar = findView(R.id.pbProgress);
        heardButton = findView(R.id.btnIHeard);

        //setup test controller
        initTestController();

        //setup button listener
        heardButton.setOnClickListener(new StartClickListener());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiyt_audiometry;
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }
}
