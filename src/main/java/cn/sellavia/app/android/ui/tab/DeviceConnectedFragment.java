/*
 * Shows one side of a paired device while it is connected, with battery, volume, mute and
 * disconnect controls, plus reset and enable-switch controls once device initialization finishes.
 * initView finds the views, paints battery and volume from DeviceManager's model for the side,
 * asks the presenter to bind the address and may start the init queue. Event bus messages 248 and
 * 234 repaint volume and battery only when the message's BluetoothDevice resolves to this
 * fragment's side. Clicks move the field volume within the UI range -10..10 and push it through
 * DeviceManager.setVolume after scaling, while presenter callbacks store bonded-address results
 * and repaint the enable indicators.
 */
package cn.sellavia.app.android.ui.tab;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.device.DeviceInitQueue;
import app.device.PreferenceStore;
import app.device.AppHelper;
import app.core.base.common.data.device.DeviceManager;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODoSwitch;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.service.ChipService;
import cn.sellavia.app.android.ui.setting.DeviceDetailActivity;
import cn.sellavia.app.android.ui.tab.calibration.DevicePresenter;
import cn.sellavia.app.android.ui.tab.mvp.view.DoSwitchView;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;
import com.tencent.bugly.crashreport.CrashReport;

import common.lib.ui.base.listener.SingleClickListener;
import app.resources.util.CommonUtil;
import common.lib.ui.base.util.LogRecorder;
import app.resources.util.ResUtil;
import common.lib.ui.base.util.UiUtil;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DeviceConnectedFragment extends MVPBaseFragment<DevicePresenter> implements DoSwitchView {
    /**
     * Set only through newInstance; with the public no-argument constructor it stays null, so
     * every Left check in this class falls to the right-side branch.
     */
    private ChipProfileModel.Side side;
    private TextView volumeLabel;
    private TextView volumeText;
    private TextView muteText;
    private ImageView disconnectIcon;
    private ImageView batteryIcon;
    private ScrollingTextView disconnectText;
    /**
     * Last UI volume step, kept within -10..10 by the click handler; -10 also serves as the muted
     * step.
     */
    private int volume;
    /**
     * Step remembered when mute is switched on and restored when it is switched off.
     */
    private int savedVolume;
    private TextView qcTestLabel;
    private ImageView allEnableIcon;
    /**
     * Created lazily by showMicDirectionDialog and released in onDestroy; initializingDevice
     * mirrors start()'s result and is cleared by the queue's timeout or finish callback.
     */
    private DeviceInitQueue micDirectionDialog;
    private boolean initializingDevice;

    /**
     * Used by newInstance, which is the only path that assigns side.
     */
    private DeviceConnectedFragment(ChipProfileModel.Side side) {
        this.side = side;
    }

    /**
     * Public no-argument constructor, which Android needs to recreate a fragment; side stays null
     * on that path.
     */
    public DeviceConnectedFragment() {
    }

    /**
     * Hands the side's device address to the presenter; with no model for the side it only logs
     * and skips binding.
     */
    private void bindDevice() {
        ChipProfileModel model = DeviceManager.getModel(side);
        if (model == null) {
            UiUtil.log("bindDevice---model is Null");
            return;
        }
        presenter.bindDevice(model.address);
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_connected;
    }

    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter(this);
    }

    /**
     * Opens the detail screen when at least one side is connected; with neither side connected it
     * shows a toast instead.
     */
    private void openDeviceDetail() {
        if (!DeviceManager.isLeftConnected() && !DeviceManager.isRightConnected()) {
            UiUtil.toast(R.string.device_no_connected);
            return;
        }

        Context context = getContext();

        Intent intent = new Intent(context, DeviceDetailActivity.class);

        startActivity(intent);
    }

    private void startQcCheck() {
        if (!TextUtils.equals("acoustix", "qc")
                && !TextUtils.equals("acoustix", "spot_check")) {
            // 不是工厂,返回.
            return;
        }

        CommonUtil.pause(2000L);

        showMicDirectionDialog();
    }

    public static DeviceConnectedFragment newInstance(ChipProfileModel.Side side) {
        return new DeviceConnectedFragment(side);
    }

    /**
     * Views are bound before refreshStatus so the battery icon and volume text exist when it
     * writes to them; binding and the init check run last.
     */
    @Override
    protected void initView(View view) {
        volumeLabel = findView(R.id.tvVolumeLabel);
        volumeText = findView(R.id.tvVolume);
        muteText = findView(R.id.tvMute);
        disconnectText = findView(R.id.tvDisconnect);
        // Disconnect, mute and both volume buttons share ControlClickListener, which dispatches on
        // the view id.
        disconnectText.setOnClickListener(new ControlClickListener());
        muteText.setOnClickListener(new ControlClickListener());
        disconnectIcon = findView(R.id.ivDisconnect);
        disconnectIcon.setOnClickListener(new ControlClickListener());
        batteryIcon = findView(R.id.ivBattery);

        // Any side other than Left, including null, gets the right-volume label.
        if (side == ChipProfileModel.Side.Left) {
            volumeLabel.setText(R.string.left_volume);
        } else {
            volumeLabel.setText(R.string.right_volume);
        }
        disconnectText.setText(R.string.disconnect_device);
        findView(R.id.ivVolumeDown).setOnClickListener(new ControlClickListener());
        findView(R.id.ivVolumeUp).setOnClickListener(new ControlClickListener());

        refreshStatus();

        bindDevice();
        startQcCheck();
    }

    @Override
    protected void onVisible() {

    }

    /**
     * Paints battery and volume from the current model; an ArkException from these reads is
     * reported to the crash reporter and printed rather than propagated, so the screen keeps
     * whatever it showed before.
     */
    private void refreshStatus() {
        ChipProfileModel model = DeviceManager.getModel(side);
        if (model == null) {
            return;
        }

        try {
            updateBattery(model);
            int volume = model.wirelessControl.getVolume();
            refreshVolumeUi(volume);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so volume and battery repaints from separate messages do not interleave; event
     * types other than these two do nothing beyond the base handling.
     */
    @Override
    public synchronized void onEventBusMessage(MdlEventBus msg) {
        super.onEventBusMessage(msg);

        switch (msg.eventType) {
            case 248: {
                // 更新音量
                ChipProfileModel.Side side = DeviceManager.getSide((BluetoothDevice) msg.data);
                if (side == null) {
                    return;
                }

                // Messages for the other side's device are ignored here.
                if (side != this.side) {
                    return;
                }

                ChipProfileModel model = DeviceManager.getModel(side);
                if (model == null) {
                    return;
                }

                // A failed volume read is reported and printed, leaving the shown volume
                // unchanged.
                try {
                    int volume = model.wirelessControl.getVolume();
                    refreshVolumeUi(volume);
                } catch (ArkException e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }
                break;
            }
            case 234: {
                // 更新电量
                ChipProfileModel.Side side = DeviceManager.getSide((BluetoothDevice) msg.data);
                if (side == null) {
                    return;
                }

                if (side != this.side) {
                    return;
                }

                ChipProfileModel model = DeviceManager.getModel(side);
                if (model == null) {
                    return;
                }

                updateBattery(model);
                break;
            }
        }
    }

    /**
     * Maps the percentage to five icons in 20-point bands, for example 81 and above gives level 5,
     * 45 gives level 3, and 20 or below gives level 1. For configured models it then warns about
     * low voltage, at most once every five minutes per address. A failed voltage read is rethrown
     * as a RuntimeException, which refreshStatus's ArkException catch does not handle.
     */
    private void updateBattery(@NonNull ChipProfileModel model) {
        int battery = ChipUtil.neatenBattery(model);
        String detail = CommonUtil.format("side:%s address:%s 电量:%d", model.side, model.address, battery);
        LogRecorder.record(detail);
        UiUtil.log("电量情况:%s", detail);
        if (battery > 80) {
            batteryIcon.setImageResource(R.drawable.ic_battery_level_5);
        } else if (battery > 60) {
            batteryIcon.setImageResource(R.drawable.ic_battery_level_4);
        } else if (battery > 40) {
            batteryIcon.setImageResource(R.drawable.ic_battery_level_3);
        } else if (battery > 20) {
            batteryIcon.setImageResource(R.drawable.ic_battery_level_2);
        } else {
            batteryIcon.setImageResource(R.drawable.ic_battery_level_1);
        }

        if (!model.isConfigured) {
            return;
        }

        // 检查电压是否太低.
        double voltage;
        try {
            voltage = model.product.getBatteryAverageVoltage();
        } catch (ArkException e) {
            throw new RuntimeException(e);
        }
        // Scales the voltage by 1000 and truncates toward zero, so 1.1305 becomes 1130, which is
        // not above 1130 and goes on to the warning path.
        long voltage4 = (long) (voltage * 1000);
        if (voltage4 > 1130) {
            // nothing to notice, good voltage.
            return;
        }

        // The throttle key is per address; for example a toast stored at minute 0 suppresses
        // another at minute 4 but not at minute 5.
        if (System.currentTimeMillis() - PreferenceStore.getLong("SP_LOW_BATTERY_TOAST_TS_" + model.address) < TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        UiUtil.toast(R.string.low_battery_no_wireless_notice);
        // The timestamp is written only after a toast is shown, so the five-minute window starts
        // from the last warning actually displayed.
        PreferenceStore.putLong("SP_LOW_BATTERY_TOAST_TS_" + model.address, System.currentTimeMillis());
    }

    /**
     * Acts only while this side is still connected, and reads the model from ChipService rather
     * than DeviceManager.
     */
    @Override
    public void onSwitchSaved(MdlBaseHttpResp resp) {
        if (!DeviceManager.isConnected(side)) {
            // 确保此侧是有效的连接状态
            return;
        }
        ChipProfileModel model = ChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            UiUtil.log("bindDevice---model is Null");
            return;
        }
        String address = model.address;

        // Code 0 adds the address to the stored bonded set. Any other code records the failure
        // dateTag under a per-address key, the form DevicePresenter.bindDevice compares.
        if (resp.Code == 0) {
            // The stored set is read, extended and written back; adding an address already in it
            // leaves it unchanged.
            Set<String> history = PreferenceStore.getStringSet("_BONDED_ADDRESS");
            history.add(address);
            PreferenceStore.putStringSet("_BONDED_ADDRESS", history);
        } else {
            PreferenceStore.putString("_BONDED_FAILED_ADDRESS_" + address, AppHelper.currentTimeString());
        }
    }

    @Override
    public void onSwitchLoaded(MdlBaseHttpResp<VODoSwitch> resp) {
        // A failed switch request leaves the icons as they are.
        if (resp.Code != 0) {
            return;
        }
        refreshNrFbcStatus();
    }

    @Override
    public void onFactoryResetResult(MdlBaseHttpResp<ChipProfileModel.Side> mdlBaseHttpResp) {
        // Results for the other side leave the progress dialog showing. A failed reset carries no
        // side and closes it.
        if (mdlBaseHttpResp.Data == side || mdlBaseHttpResp.Code != 0) {
            refreshNrFbcStatus();
            UiUtil.dismissProgress(getActivity());
        }
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseMicDirectionDialog();
    }

    /**
     * Reads four flags for the side: index 0 colours Nr, 1 Fbc, 2 ExpansionRatio, and 3 sets the
     * all-enable icon. A null result or fewer than four entries throws. Each call also reveals the
     * reset and detail views and gives them a fresh ActionClickListener.
     */
    private void refreshNrFbcStatus() {
        boolean[] status = ReadDeviceParamUtil.checkNrFBCExpansionThreadAllSwitchStatus(side);

        if (status == null || status.length < 4) {
            throw new IllegalArgumentException("这里错的很诡异，反馈给开发吧--------------------");
        }

        final TextView resetFactoryView = findView(R.id.tvResetFactory);
        resetFactoryView.setVisibility(View.VISIBLE);
        resetFactoryView.setOnClickListener(new ActionClickListener());

        final TextView deviceDetail = findView(R.id.tvDeviceDetail);
        deviceDetail.setVisibility(TextUtils.equals("acoustix", "qc") ? View.VISIBLE : View.INVISIBLE);
        deviceDetail.setOnClickListener(new ActionClickListener());

        LinearLayout container = findView(R.id.llEnable);
        container.setVisibility(View.VISIBLE);
        // The label is 28 characters long: "Nr/" covers 0-3, "Fbc/" 3-7, "ExpansionRatio" 7-21 and
        // " Enable" 21-28, which matches the fixed span offsets below; each flag turns its part
        // red when true and gray when false.
        Spannable label = new SpannableString("Nr/" + "Fbc/" + "ExpansionRatio" + " Enable");

        label.setSpan(new ForegroundColorSpan(ResUtil.getColor(status[0] ? R.color.red_1 : R.color.gray)), 0, "Nr/".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        label.setSpan(new ForegroundColorSpan(ResUtil.getColor(status[1] ? R.color.red_1 : R.color.gray)), 3, "Fbc/".length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        label.setSpan(new ForegroundColorSpan(ResUtil.getColor(status[2] ? R.color.red_1 : R.color.gray)), 7, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        label.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.blue)), 21, 28, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Relies on qcTestLabel and allEnableIcon, which are looked up in the init queue's
        // onFinished callback.
        qcTestLabel.setText(label);

        allEnableIcon.setSelected(status[3]);
    }

    /**
     * Converts the device value to a UI step with neatenVolume and stores it in volume. While mute
     * is on and the step is -10, the mute display is kept; any other step clears mute and shows
     * the number, without restoring savedVolume.
     */
    private void refreshVolumeUi(int volume) {
        UiUtil.log("refreshVolumeUI--side:%s volume:%d", side, volume);
        volume = ChipUtil.neatenVolume(volume);
        UiUtil.log("refreshVolumeUI-转换为UI-side:%s volume:%d", side, volume);
        this.volume = volume;
        if (!(muteText.isSelected() && volume == -10)) {
            muteText.setSelected(false);
            volumeText.setText(ChipUtil.getVolumeStr(volume));
            ResUtil.setCompoundDrawables(volumeText, 0, 0, 0, 0);
        }
    }

    // region mic direction
    private void showMicDirectionDialog() {
        if (micDirectionDialog == null) {
            micDirectionDialog = new DeviceInitQueue(getActivity(), new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onTimeout() {
                    initializingDevice = false;
                }

                @Override
                public void onSideStarted(ChipProfileModel.Side side) {
                }

                @Override
                public void onFinished() {
                    initializingDevice = false;

                    qcTestLabel = findView(R.id.tvQcTestContentLabel);
                    allEnableIcon = findView(R.id.ivAllEnable);
                    allEnableIcon.setOnClickListener(new ActionClickListener());

                    refreshNrFbcStatus();
                }
            });
        }
        // The local variable shadows the field and is copied into it on the next line, so the
        // field and the log show the same value.
        boolean initializingDevice = micDirectionDialog.start();
        this.initializingDevice = initializingDevice;
        UiUtil.log("MicDirectionDialog isInitializingDevice:%s", initializingDevice);
    }

    /**
     * Detaches the queue and clears the field, so a later showMicDirectionDialog builds a new
     * queue.
     */
    private void releaseMicDirectionDialog() {
        if (micDirectionDialog != null) {
            micDirectionDialog.detach();
            micDirectionDialog = null;
        }
    }
    // endregion

    private class ActionClickListener extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tvDeviceDetail:
                    openDeviceDetail();
                    break;
                case R.id.tvResetFactory:
                    // The progress dialog opened here is closed in onFactoryResetResult once the
                    // result for this side or a failure arrives.
                    UiUtil.showProgress(getActivity(), R.string.writing_2_device);
                    ((DevicePresenter) presenter).startFactoryResetForSide(side);
                    break;
                case R.id.ivAllEnable:
                    UiUtil.showProgress(getActivity(), R.string.writing_2_device);
                    ((DevicePresenter) presenter).setSwitch(side, !allEnableIcon.isSelected());
                    break;
            }
        }
    }

    private class ControlClickListener extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ivDisconnect:
                case R.id.tvDisconnect: {
                    if (side == ChipProfileModel.Side.Left) {
                        DeviceManager.disconnectLeft();
                    } else {
                        DeviceManager.disconnectRight();
                    }
                    break;
                }
                case R.id.ivVolumeDown: {
                    // Steps down and clamps at -10, so pressing at -10 stays at -10; applyVolume
                    // then skips sending if mute is on.
                    volume--;
                    volume = Math.max(volume, -10);
                    applyVolume(volume, side);
                    break;
                }
                case R.id.ivVolumeUp: {
                    // Steps up and clamps at 10, so pressing at 10 resends 10.
                    volume++;
                    volume = Math.min(volume, 10);
                    applyVolume(volume, side);
                    break;
                }
                case R.id.tvMute: {
                    // Muting saves the current step and sends -10 with the mute icon shown;
                    // unmuting restores the saved step and sends it.
                    boolean mute = !muteText.isSelected();
                    muteText.setSelected(mute);
                    if (mute) {
                        savedVolume = volume;
                        volume = -10;
                        volumeText.setText("");
                        ResUtil.setCompoundDrawables(volumeText, R.drawable.ic_mute_label, 0, 0, 0);
                    } else {
                        volume = savedVolume;
                        volumeText.setText(ChipUtil.getVolumeStr(volume));
                        ResUtil.setCompoundDrawables(volumeText, 0, 0, 0, 0);
                    }
                    sendVolume(volume, side);
                    break;
                }
            }
        }
    }

    /**
     * While mute is on, a step of -10 is neither shown nor sent. Any other step clears mute and is
     * sent, so pressing up while muted at -10 sends -9 rather than the saved step.
     */
    private void applyVolume(int volume, ChipProfileModel.Side side) {
        if (muteText.isSelected() && volume == -10) {
            return;
        }
        muteText.setSelected(false);
        volumeText.setText(ChipUtil.getVolumeStr(volume));
        ResUtil.setCompoundDrawables(volumeText, 0, 0, 0, 0);
        sendVolume(volume, side);
    }

    /**
     * Maps a UI step to the device value as step * 2 + 66: -10 becomes 46, 0 becomes 66 and 10
     * becomes 86.
     */
    private void sendVolume(int volume, ChipProfileModel.Side side) {
        // convert the UI volume step to the device volume value
        DeviceManager.setVolume(side, volume * 2 + 66);
    }

}
