/*
 * Battery diagnostics screen for connected devices. Choosing start in the radio group polls one
 * device on a CountdownTimer whose period comes from the seek bar. Each poll turns the average
 * battery voltage into a percentage, shows the result and writes it to battery.txt. The button
 * raises the battery threshold on each connected side through ChipUtil, then starts an
 * InitializeSDKParameters task for that side.
 */
package cn.sellavia.app.android.ui.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.CountdownTimer;
import app.resources.util.FileUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.service.BaseChipService;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

public class BatteryInfoActivity extends BaseActivity {

    /**
     * Shows either the latest battery reading or the threshold notice, and its postDelayed
     * schedules the right-side write.
     */
    private TextView showView;
    private TextView periodView;
    private AppCompatSeekBar periodSeekBar;
    /**
     * The running poll timer, or null when polling is stopped; startPolling and stopPolling keep
     * at most one alive.
     */
    private CountdownTimer pollTimer;

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_info;
    }

    private void setupToolbar() {
        View toolbarLeft = findView(R.id.toolbarLeft);
        toolbarLeft.setVisibility(View.VISIBLE);
        setToolbarTitle("电池信息");
    }

    /**
     * 设置或清除锁屏显示与解除键盘锁标志
     */
    private void setScreenSecure(boolean isReleaseVersion) {
        // false adds the flags so the window shows over the lock screen and dismisses the
        // keyguard, while true clears them.
        if (!isReleaseVersion) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected void initView() {
        setupToolbar();
        periodSeekBar = findView(R.id.sbPeriod);
        periodSeekBar.setOnSeekBarChangeListener(new ProgressListener());
        periodView = findView(R.id.tvPeriod);
        showView = findView(R.id.tvShow);

        RadioGroup rgStatus = findView(R.id.rgStatus);
        rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The seek bar listener is removed while polling, so the period label stops
                // following the bar; the timer keeps the period it read at start.
                if (checkedId == R.id.rbStart) {
                    periodSeekBar.setOnSeekBarChangeListener(null);
                    startPolling();
                } else if (checkedId == R.id.rbStop) {
                    periodSeekBar.setOnSeekBarChangeListener(new ProgressListener());
                    stopPolling();
                }
            }
        });

        findView(R.id.btnNewBattery).setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                updateThreshold();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called with false before super.onCreate, so the window flags are already set while the
        // activity is being created.
        setScreenSecure(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        switch (event.eventType) {
            // A 245 event only closes the loading dialog, and other event types are left to the
            // base class.
            case 245:
                ToastUtil.dismissLoading(this);
                break;
            default:
                break;
        }
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress maps to 5-second steps starting at 5, so progress 0 shows 5 and progress 3
            // shows 20, the same seconds startPolling uses.
            periodView.setText(StringUtil.format("间隔：%d秒", (progress + 1) * 5));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private void updateThreshold() {
        // The notice appears at once, before it is known whether either side is connected or any
        // write succeeds.
        showView.setText("新阈值1270/1240/1180/1100，低电量1130");
        // Left is written when isLeftConnected holds and right when isRightConnected holds. One click can write
        // both.
        if (BluetoothHelper.isLeftConnected()) {
            ToastUtil.showToast(R.string.writing_2_device);
            writeBatteryThreshold(ChipProfileModel.Side.Left);
        }
        if (BluetoothHelper.isRightConnected()) {
            // The right write follows 3000 ms later only when both sides are written, spacing the
            // two writes without blocking the click thread.
            showView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(R.string.writing_2_device);
                    writeBatteryThreshold(ChipProfileModel.Side.Right);
                }
            }, BluetoothHelper.isLeftConnected() ? 3000 : 0);
        }
    }

    private void startPolling() {
        // Stopping first means that a restart never leaves two timers ticking.
        stopPolling();
        pollTimer = new CountdownTimer();
        // The period is read once here in milliseconds, so progress 2 gives (2 + 1) * 5 * 1000 =
        // 15000 ms.
        pollTimer.start(0, (periodSeekBar.getProgress() + 1) * 5 * 1000L, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long tick) {
                refreshBatteryLevel();
            }
        });
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.stop();
            pollTimer = null;
        }
    }

    private void refreshBatteryLevel() {
        ChipProfileModel model = null;
        // Left is preferred. Right is read only when isLeftConnected is false and isRightConnected is true.
        if (BluetoothHelper.isLeftConnected()) {
            model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
        } else if (BluetoothHelper.isRightConnected()) {
            model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);
        }
        if (model == null) {
            ToastUtil.logWarning("设备都没有链接，怎么获取电量");
            return;
        }
        if (!model.isConfigured) {
            ToastUtil.logWarning("设备都没初始化，怎么获取电量");
            return;
        }
        try {
            int level0 = model.wirelessControl.getBatteryLevel();
            double voltage = model.product.getBatteryAverageVoltage();
            int targetUIBattery;
            // Voltage falls into three bands, each scaled to 0 to 100 within its own range, and
            // the int cast truncates. Above 1.19 the value is capped at 1.22, and 1.205 gives
            // about (0.015 / 0.03) * 100 = 50. From 1.15 to 1.19, 1.17 gives about (0.02 / 0.04) *
            // 100 = 50. From 0.89 to 1.15, 1.02 gives about (0.13 / 0.26) * 100 = 50. The long
            // divisors equal the band widths as computed in double arithmetic, and only the top
            // band changes the voltage that is shown.
            if (voltage > 1.19) {
                voltage = Math.min(voltage, 1.22);
                targetUIBattery = (int) ((voltage - 1.19) / 0.030000000000000027 * 100);
            } else if (voltage > 1.15) {
                targetUIBattery = (int) ((voltage - 1.15) / 0.040000000000000036 * 100);
            } else if (voltage > 0.89) {
                targetUIBattery = (int) ((voltage - 0.89) / 0.2599999999999999 * 100);
            } else {
                // At or below 0.89, the chip-reported level is read again and used as the
                // percentage.
                targetUIBattery = model.wirelessControl.getBatteryLevel();
            }
            ToastUtil.logDebug("获取电量 targetUIBattery2：%d", targetUIBattery);
            // The line holds the chip level, the voltage to three decimals and the computed
            // percentage, separated by <>. The same text goes to the screen and to battery.txt.
            String content = StringUtil.format("<>Battery<>%d<>%.3f<>%d", level0, voltage, targetUIBattery);
            showView.setText(content);
            FileUtil.writeText("battery.txt", content);
        } catch (ArkException e) {
            // A failed chip read is passed to CrashReport as a caught exception and leaves the
            // previous text on screen.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private void writeBatteryThreshold(ChipProfileModel.Side side) {
        // Checked again at write time, because the right side's write can run after a delay.
        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.logWarning("2--setupWriteData2DeviceParam side:【%s】不可用", side);
            return;
        }
        ChipProfileModel mode = BaseChipService.serviceInstance.getProfileModel(side);
        if (mode == null) {
            ToastUtil.logDebug("setupWriteData2DeviceParam---model is Null");
            return;
        }
        try {
            ChipUtil.raiseBatteryThreshold(mode);
        } catch (ArkException e) {
            // A failed raise is reported, and initializeDevice is not reached.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            return;
        }
        initializeDevice(side);
    }

    private void initializeDevice(ChipProfileModel.Side side) {
        ToastUtil.logDebug("请求信号量11-1。。。");
        InitializeSDKParameters mTask =
                new InitializeSDKParameters(side, 5);
        // THREAD_POOL_EXECUTOR lets the tasks for both sides run in parallel instead of queueing
        // on AsyncTask's default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
