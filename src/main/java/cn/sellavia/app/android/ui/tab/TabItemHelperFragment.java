/*
 * Shows the hearing-aid helper tab, with one panel per ear (Left and Right) that switches between
 * a connect button and a connected view showing battery, volume controls and a disconnect button.
 * Event-bus messages from DeviceManager drive the panels: connect, disconnect, battery and volume
 * events find the side through DeviceManager, update its ChipProfileModel and refresh the views.
 * User volume input runs through refreshVolumeByUser for the display and saveVolume for the
 * device. A bond-state receiver lives from initViews until onDestroy, and tabActivity must be set
 * in onActivityCreated before any navigation click.
 */
package cn.sellavia.app.android.ui.tab;

import app.device.PreferenceStore;
import app.core.base.common.data.device.DeviceManager;
import app.core.base.common.data.device.ToolbarUtil;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import baselib.core.android.common.listener.SafeClickListener;
import lib.android.common.base.util.FormatUtil;
import ca.soldator.util.LogUtil;
import app.resources.util.StringUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CommonTipDialog;
import cn.sellavia.app.android.dialog.ConnectedTipDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.HearingThresholdActivity;
import cn.sellavia.app.android.ui.tab.mvp.presenter.HelperPresenter;
import cn.sellavia.app.android.ui.tab.mvp.view.HelperView;

import com.quarivik.ArkException;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class TabItemHelperFragment extends MVPBaseFragment<HelperPresenter> implements HelperView {

    /**
     * Static map from side to the System.currentTimeMillis() of its last accepted connect event,
     * written in the 225 branch; being static, it outlives this fragment and is shared by every
     * instance.
     */
    public static Map<ChipProfileModel.Side, Long> connectTimeMap = new HashMap<>();
    private ConstraintLayout leftConnectedLayout;
    private ConstraintLayout rightConnectedLayout;
    private LinearLayout leftDisconnectedLayout;
    private LinearLayout rightDisconnectedLayout;
    private Button connectLeftButton;
    private Button connectRightButton;

    private TabActivity tabActivity;

    private CommonTipDialog tipDialog;
    private String pendingDeviceAddress;
    private TextView toolbarRightText;

    private ImageView leftMuteIcon;
    private ImageView rightMuteIcon;

    private TextView leftVolumeLabel;
    private TextView leftVolumeText;
    private TextView leftBatteryText;
    private TextView leftDisconnectText;
    private VerticalRangeSeekBar leftVolumeSeekBar;
    private ProgressBar leftBatteryBar;
    private ImageView leftDisconnectIcon;

    private TextView rightVolumeLabel;
    private TextView rightVolumeText;
    private TextView rightBatteryText;
    private TextView rightDisconnectText;
    private VerticalRangeSeekBar rightVolumeSeekBar;
    private ProgressBar rightBatteryBar;
    private ImageView rightDisconnectIcon;
    /**
     * Current UI volume step per side, kept in step with the seek bar by refreshVolumeByUser; the
     * button handlers change it with ++/-- before clamping.
     */
    private int leftVolume;
    private int rightVolume;
    /**
     * Volume remembered when the mute button lowers a side to minVolume, and restored when it is
     * pressed again; it stays 0 until the first mute.
     */
    private int leftVolumeBeforeMute;
    private int rightVolumeBeforeMute;
    /**
     * Range of the volume seek bar, read in initLeftView and initRightView; both sides share these
     * two fields, so the side initialised last sets them.
     */
    private int minVolume;
    private int maxVolume;

    /**
     * Created in registerBondReceiver and set back to null on unregister, so a second unregister
     * call does nothing.
     */
    private BondStateReceiver bondStateReceiver;
    /**
     * 是否为长按状态
     */
    private boolean isLongPressing;

    public static TabItemHelperFragment newInstance() {
        return new TabItemHelperFragment();
    }

    /**
     * Starts the presenter's repeating volume change when a volume arrow is held, picking the side
     * from the arrow's parent layout and the direction from the arrow's id.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Marks the press so that the click that follows the release stops the repeat instead
            // of taking one more step.
            isLongPressing = true;
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent.getId() == R.id.viewLeftConnected) {
                switch (v.getId()) {
                    case R.id.ivVolumeDown:
                        presenter.startVolumeRepeat(ChipProfileModel.Side.Left, leftVolume, false);
                        break;
                    case R.id.ivVolumeUp:
                        presenter.startVolumeRepeat(ChipProfileModel.Side.Left, leftVolume, true);
                        break;
                    default:
                        break;
                }
            } else if (parent.getId() == R.id.viewRightConnected) {
                switch (v.getId()) {
                    case R.id.ivVolumeDown:
                        presenter.startVolumeRepeat(ChipProfileModel.Side.Right, rightVolume, false);
                        break;
                    case R.id.ivVolumeUp:
                        presenter.startVolumeRepeat(ChipProfileModel.Side.Right, rightVolume, true);
                        break;
                    default:
                        break;
                }
            }

            // Returning false leaves the long click unconsumed, so the platform still delivers a
            // click on release; VolumeClickListener relies on that click to stop the repeat and
            // save the volume.
            return false;
        }
    };
    /**
     * Buttons of the connected tip dialog: connect to the missing side, or open the hearing test.
     */
    private ConnectedTipDialog.ConnectedTipListener tipDialogListener = new ConnectedTipDialog.ConnectedTipListener() {
        @Override
        public void onGoConnect(ChipProfileModel.Side side) {
            if (side == ChipProfileModel.Side.Left) {
                onLeftDeviceSelected();
            } else if (side == ChipProfileModel.Side.Right) {
                onRightDeviceSelected();
            }
        }

        @Override
        public void onGoTest() {
            openHearingTest();
        }
    };

    /**
     * Only logs when the fragment comes to the front.
     */
    @Override
    protected void onFragmentFront() {
        LogUtil.e("TabItemHelperFragment--fragment2Front");
    }

    @Override
    protected HelperPresenter createPresenter() {
        return new HelperPresenter(this);
    }

    /**
     * Builds only the disconnected panels, the toolbar and the navigation links; the connected
     * panels are built lazily by showLeftView and showRightView on the first connect of each side.
     */
    @Override
    protected void initViews(View v) {
        initToolbar();
        leftDisconnectedLayout = findView(R.id.llLeftDisconnected);
        rightDisconnectedLayout = findView(R.id.llRightDisconnected);

        connectLeftButton = findView(R.id.btnGo2ConnectLeft);
        connectLeftButton.setOnClickListener(new NavClickListener());
        connectRightButton = findView(R.id.btnGo2ConnectRight);
        connectRightButton.setOnClickListener(new NavClickListener());
        findView(R.id.tvCalibration).setOnClickListener(new NavClickListener());
        findView(R.id.tvTest).setOnClickListener(new NavClickListener());
        findView(R.id.tvTestLabel).setOnClickListener(new NavClickListener());

        // The receiver is registered for the fragment's whole life and removed again in onDestroy.
        registerBondReceiver();
    }

    /**
     * Routes the connect buttons to the side reconnect flow, the calibration link to another tab
     * of TabActivity, and both test links to openHearingTest.
     */
    private class NavClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.btnGo2ConnectLeft:
                    onLeftDeviceSelected();
                    break;
                case R.id.btnGo2ConnectRight:
                    onRightDeviceSelected();
                    break;
                case R.id.tvCalibration:
                    tabActivity.switchTab(R.id.rbCalibration);
                    break;
                case R.id.tvTest:
                case R.id.tvTestLabel:
                    openHearingTest();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles taps on the connected panels and on the two mute icons; the side comes from the
     * parent layout id, because both panels reuse the same child ids.
     */
    private class VolumeClickListener extends SafeClickListener {

        @Override
        public void onSafeClick(View v) {
            // The mute icons sit outside both connected layouts, so they fall through to the last
            // branch.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent.getId() == R.id.viewLeftConnected) {
                switch (v.getId()) {
                    case R.id.ivDisconnect:
                    case R.id.tvDisconnect:
                        DeviceManager.disconnectLeft();
                        break;
                    case R.id.ivVolumeDown:
                        // A click after a long press only ends the repeat; the volume already
                        // shown is then saved below, so while the repeat runs the device is
                        // written once, at release.
                        if (isLongPressing) {
                            isLongPressing = false;
                            presenter.stopVolumeRepeat();
                        } else {
                            // The pre-decrement changes the field before the clamp;
                            // onVolumeChanged writes the clamped value back, so the save below
                            // sees it, e.g. at minVolume 0 a tap gives -1, which is clamped back
                            // to 0.
                            onVolumeChanged(ChipProfileModel.Side.Left, false, --leftVolume);
                        }
                        // Sends the UI step to the device through saveVolume on both the tap and
                        // the long-press path.
                        saveVolume(leftVolume, ChipProfileModel.Side.Left);
                        break;
                    case R.id.ivVolumeUp:
                        if (isLongPressing) {
                            isLongPressing = false;
                            presenter.stopVolumeRepeat();
                        } else {
                            onVolumeChanged(ChipProfileModel.Side.Left, true, ++leftVolume);
                        }
                        saveVolume(leftVolume, ChipProfileModel.Side.Left);
                        break;
                    default:
                        break;
                }
            } else if (parent.getId() == R.id.viewRightConnected) {
                switch (v.getId()) {
                    case R.id.ivDisconnect:
                    case R.id.tvDisconnect:
                        DeviceManager.disconnectRight();
                        break;
                    case R.id.ivVolumeDown:
                        if (isLongPressing) {
                            isLongPressing = false;
                            presenter.stopVolumeRepeat();
                        } else {
                            onVolumeChanged(ChipProfileModel.Side.Right, false, --rightVolume);
                        }
                        saveVolume(rightVolume, ChipProfileModel.Side.Right);
                        break;
                    case R.id.ivVolumeUp:
                        if (isLongPressing) {
                            isLongPressing = false;
                            presenter.stopVolumeRepeat();
                        } else {
                            onVolumeChanged(ChipProfileModel.Side.Right, true, ++rightVolume);
                        }
                        saveVolume(rightVolume, ChipProfileModel.Side.Right);
                        break;
                    default:
                        break;
                }
            } else {
                // Mute toggling: at minVolume the remembered volume comes back; otherwise the
                // current volume is remembered and the side drops to minVolume.
                switch (v.getId()) {
                    case R.id.ivLeftMute:
                        // Example: left at 7 with minVolume 0 is muted to 0 (device value 66) and
                        // remembered as 7, and a second tap restores 7 (device value 80).
                        if (leftVolume == minVolume) {
                            saveVolume(leftVolumeBeforeMute, ChipProfileModel.Side.Left);
                            refreshVolumeByUser(leftVolumeBeforeMute, ChipProfileModel.Side.Left);
                        } else {
                            leftVolumeBeforeMute = leftVolume;
                            saveVolume(minVolume, ChipProfileModel.Side.Left);
                            refreshVolumeByUser(minVolume, ChipProfileModel.Side.Left);
                        }
                        break;
                    case R.id.ivRightMute:
                        if (rightVolume == minVolume) {
                            saveVolume(rightVolumeBeforeMute, ChipProfileModel.Side.Right);
                            refreshVolumeByUser(rightVolumeBeforeMute, ChipProfileModel.Side.Right);
                        } else {
                            rightVolumeBeforeMute = rightVolume;
                            saveVolume(minVolume, ChipProfileModel.Side.Right);
                            refreshVolumeByUser(minVolume, ChipProfileModel.Side.Right);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * TabActivity is cast here, so this fragment works only inside that activity and needs this
     * call before any navigation click.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabActivity = (TabActivity) getActivity();
    }

    /**
     * Cleanup of the pending reconnect, the tip dialog and the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the dialog is dismissed, so the dismiss listener's handlePendingDevice
        // finds no address and starts no reconnect.
        pendingDeviceAddress = null;
        dismissTipDialog();
        unregisterBondReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_helper;
    }

    @Override
    protected int getTitleResId() {
        return R.string.tab_item_helper;
    }

    /**
     * Logs bond state changes and turns pairing requests into event 247 on the event bus.
     */
    private class BondStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Bond state and previous state fall back to 0 when the extras are missing; 0 matches
            // none of the three cases and is only logged.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                int preState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        LogUtil.e("[%s][%s]未绑定...", device.getName(), device.getAddress());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        LogUtil.e("[%s][%s]正在绑定...", device.getName(), device.getAddress());
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        LogUtil.e("[%s][%s]已绑定...", device.getName(), device.getAddress());
                        break;
                    default:
                        break;
                }
                LogUtil.e("[%s]绑定状态 上个状态:%s 当前状态:%s", device.getAddress(), preState, bondState);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only pairing requests are forwarded; the cancel and connection-access actions in
                // the filter reach this receiver but match neither branch.
                EventBusHelper.postEvent(new MdlEventBus(247));
                LogUtil.e("收到[%s][%s]绑定请求...，参数:%s", device.getName(), device.getAddress(), intent.getExtras().toString());
            }
        }
    }

    /**
     * Uses getContext(), so it has to run while the fragment is still attached.
     */
    private void unregisterBondReceiver() {
        if (bondStateReceiver != null) {
            getContext().unregisterReceiver(bondStateReceiver);
            bondStateReceiver = null;
        }
    }

    /**
     * Closes the stored CommonTipDialog if it is showing and drops the reference, so a repeat call
     * does nothing.
     */
    private void dismissTipDialog() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            // The field is cleared even if the dialog was already hidden, so the next event 246
            // starts with a fresh dialog.
            tipDialog = null;
        }
    }

    /**
     * Clears the stored left device and asks TabActivity to connect that side;
     * handleDeviceConnected stores it again once the connect succeeds.
     */
    private void onLeftDeviceSelected() {
        // Same key that handleDeviceConnected fills with "address;name".
        PreferenceStore.remove("_LEFT_DEVICE");
        tabActivity.goConnect(ChipProfileModel.Side.Left);
    }

    private void onRightDeviceSelected() {
        PreferenceStore.remove("_RIGHT_DEVICE");
        tabActivity.goConnect(ChipProfileModel.Side.Right);
    }

    /**
     * Opens the hearing test only when DeviceManager is not busy and at least one side is
     * connected; otherwise shows a toast.
     */
    private void openHearingTest() {
        if (!DeviceManager.isBusy() && (DeviceManager.isLeftConnected() || DeviceManager.isRightConnected())) {
            startActivity(new Intent(getContext(), HearingThresholdActivity.class));
            return;
        }
        LogUtil.showToast(R.string.device_no_connected);
    }

    /**
     * Fills a connected panel from its model: battery first, then volume read from the device.
     */
    private void refreshDeviceUi(ChipProfileModel.Side side) {
        ChipProfileModel model = DeviceManager.getModel(side);
        if (null == model) {
            return;
        }

        try {
            refreshBattery(model, side);
            // If reading the volume throws ArkException, the battery has already been refreshed
            // and the volume keeps its last value; the exception is reported to the crash reporter
            // and printed.
            refreshVolumeByDevice(model.wirelessControl.getVolume(), side);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Marks a side connected and shows its panel; returns false for an unknown device, a missing
     * model or a side already marked connected, so a repeated connect event is ignored.
     */
    private boolean handleDeviceConnected(BluetoothDevice device) {
        ChipProfileModel.Side side = DeviceManager.getSideByDevice(device);
        if (null == side) {
            return false;
        }
        ChipProfileModel model = DeviceManager.getModel(side);
        if (null == model) {
            LogUtil.e("handleConnectedGo2Init() model为空");
            return false;
        }

        // The isConnected flag stops a second connect callback for the same side from redrawing
        // the panel and showing the tip twice.
        if (model.isConnected) {
            LogUtil.e("看样子连接成功回调了两次");
            return false;
        }
        model.isConnected = true;

        if (side == ChipProfileModel.Side.Left) {
            // Stores the device as "address;name", e.g. address AA:BB and name HA1 give
            // "AA:BB;HA1".
            PreferenceStore.putString("_LEFT_DEVICE", FormatUtil.format("%s;%s", model.address, model.name));
            showLeftView();
            refreshDeviceUi(side);
        } else if (side == ChipProfileModel.Side.Right) {
            PreferenceStore.putString("_RIGHT_DEVICE", FormatUtil.format("%s;%s", model.address, model.name));
            showRightView();
            refreshDeviceUi(side);
        }

        // Runs after the model is marked, so the tip text sees the side as connected through
        // DeviceManager.
        showConnectedTip();
        return true;
    }

    /**
     * Switches the side back to its connect button and clears isConnected, so the next connect
     * event for that side is accepted again.
     */
    private void handleDeviceDisconnected(BluetoothDevice device) {
        ChipProfileModel.Side side = DeviceManager.getSideByDevice(device);
        if (null == side) {
            return;
        }

        // The panel is hidden even if the model turns out missing below.
        if (side == ChipProfileModel.Side.Left) {
            hideLeftView();
        } else if (side == ChipProfileModel.Side.Right) {
            hideRightView();
        }

        ChipProfileModel model = DeviceManager.getModel(side);
        if (model == null) {
            return;
        }
        // Resetting the flag is what lets handleDeviceConnected accept the side again.
        model.isConnected = false;

    }

    private void initToolbar() {
        toolbarRightText = findView(R.id.toolbarRight);
        ToolbarUtil.refresh(toolbarRightText);
    }

    /**
     * Listens for bond changes, pairing requests, pairing cancel and connection access requests
     * for the whole fragment life.
     */
    private void registerBondReceiver() {
        bondStateReceiver = new BondStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 绑定请求
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // 取消配对
        filter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
        // 同时连接请求
        filter.addAction("android.bluetooth.device.action.CONNECTION_ACCESS_REQUEST");
        // 设置最先获取广播
        filter.setPriority(1000);
        // Registered on the context; unregisterBondReceiver must use the same context.
        getContext().registerReceiver(bondStateReceiver, filter);
    }

    /**
     * Builds the left connected panel once: looks up its views inside the shared layout, sets
     * left-side texts and attaches the click, long-click and seek-bar listeners.
     */
    private void initLeftView() {
        leftConnectedLayout = findView(R.id.viewLeftConnected);
        leftConnectedLayout.setVisibility(View.VISIBLE);
        leftMuteIcon = findView(R.id.ivLeftMute);
        leftMuteIcon.setOnClickListener(new VolumeClickListener());

        leftVolumeLabel = leftConnectedLayout.findViewById(R.id.tvVolumeLabel);
        leftVolumeLabel.setText(R.string.left_volume);
        leftVolumeText = leftConnectedLayout.findViewById(R.id.tvVolume);
        leftBatteryText = leftConnectedLayout.findViewById(R.id.tvBattery);
        leftDisconnectText = leftConnectedLayout.findViewById(R.id.tvDisconnect);
        leftDisconnectText.setText(R.string.disconnect_left);
        leftDisconnectText.setOnClickListener(new VolumeClickListener());

        leftVolumeSeekBar = leftConnectedLayout.findViewById(R.id.sbVolume);
        // minVolume and maxVolume come from the seek bar's configured range and drive clamping and
        // the mute icon for both sides.
        minVolume = (int) leftVolumeSeekBar.getMinProgress();
        maxVolume = (int) leftVolumeSeekBar.getMaxProgress();
        LogUtil.e("minVolume:%d maxVolume:%d MinInterval:%f", minVolume, maxVolume, leftVolumeSeekBar.getMinInterval());
        leftVolumeSeekBar.setOnRangeChangedListener(new VolumeSeekBarListener());
        leftBatteryBar = leftConnectedLayout.findViewById(R.id.pbBattery);
        leftDisconnectIcon = leftConnectedLayout.findViewById(R.id.ivDisconnect);
        leftDisconnectIcon.setOnClickListener(new VolumeClickListener());

        leftConnectedLayout.findViewById(R.id.ivVolumeDown).setOnClickListener(new VolumeClickListener());
        leftConnectedLayout.findViewById(R.id.ivVolumeUp).setOnClickListener(new VolumeClickListener());

        // The same listener instance serves both sides; it reads the side from the parent id.
        leftConnectedLayout.findViewById(R.id.ivVolumeDown).setOnLongClickListener(longClickListener);
        leftConnectedLayout.findViewById(R.id.ivVolumeUp).setOnLongClickListener(longClickListener);
    }

    /**
     * Mirror of initLeftView for the right panel; it overwrites minVolume and maxVolume with the
     * right seek bar's range.
     */
    private void initRightView() {
        rightConnectedLayout = findView(R.id.viewRightConnected);
        rightConnectedLayout.setVisibility(View.VISIBLE);
        rightMuteIcon = findView(R.id.ivRightMute);
        rightMuteIcon.setOnClickListener(new VolumeClickListener());

        rightVolumeLabel = rightConnectedLayout.findViewById(R.id.tvVolumeLabel);
        rightVolumeLabel.setText(R.string.right_volume);
        rightVolumeText = rightConnectedLayout.findViewById(R.id.tvVolume);
        rightBatteryText = rightConnectedLayout.findViewById(R.id.tvBattery);
        rightDisconnectText = rightConnectedLayout.findViewById(R.id.tvDisconnect);
        rightDisconnectText.setText(R.string.disconnect_right);
        rightDisconnectText.setOnClickListener(new VolumeClickListener());

        rightVolumeSeekBar = rightConnectedLayout.findViewById(R.id.sbVolume);
        // Overwrites the range read by initLeftView, if that one ran first.
        minVolume = (int) rightVolumeSeekBar.getMinProgress();
        maxVolume = (int) rightVolumeSeekBar.getMaxProgress();
        LogUtil.e("minVolume:%d maxVolume:%d MinInterval:%f", minVolume, maxVolume, rightVolumeSeekBar.getMinInterval());
        rightVolumeSeekBar.setOnRangeChangedListener(new VolumeSeekBarListener());
        rightBatteryBar = rightConnectedLayout.findViewById(R.id.pbBattery);
        rightDisconnectIcon = rightConnectedLayout.findViewById(R.id.ivDisconnect);
        rightDisconnectIcon.setOnClickListener(new VolumeClickListener());

        rightConnectedLayout.findViewById(R.id.ivVolumeDown).setOnClickListener(new VolumeClickListener());
        rightConnectedLayout.findViewById(R.id.ivVolumeUp).setOnClickListener(new VolumeClickListener());

        rightConnectedLayout.findViewById(R.id.ivVolumeDown).setOnLongClickListener(longClickListener);
        rightConnectedLayout.findViewById(R.id.ivVolumeUp).setOnLongClickListener(longClickListener);
    }

    /**
     * Keeps the volume text in step while the seek bar is dragged, and saves the volume to the
     * device only when the drag ends.
     */
    private class VolumeSeekBarListener implements OnRangeChangedListener {
        @Override
        public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
            ViewGroup parent = (ViewGroup) seekBar.getParent();
            LogUtil.e("VolumeChangeListener--onStartTrackingTouch: leftView?:%s isLeft:%s", parent.getId() == R.id.viewLeftConnected, isLeft);
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
            ViewGroup parent = (ViewGroup) seekBar.getParent();
            // Reads the first thumb of the seek bar and truncates it to an int step, e.g. 7.8
            // becomes 7.
            int volume = (int) seekBar.getRangeSeekBarState()[0].value;
            LogUtil.e("VolumeChangeListener--onStopTrackingTouch: leftView?:%s val:%d isLeft:%s", parent.getId() == R.id.viewLeftConnected, volume, isLeft);
            // Anything not under the left connected layout counts as the right side.
            ChipProfileModel.Side side = parent.getId() == R.id.viewLeftConnected ? ChipProfileModel.Side.Left : ChipProfileModel.Side.Right;
            saveVolume(volume, side);
            refreshVolumeByUser(volume, side);
        }

        /**
         * Called during dragging; only updates the number text, so the device and the volume
         * fields change only in onStopTrackingTouch.
         */
        @Override
        public void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, boolean isFromUser) {
            LogUtil.e("VolumeChangeListener--onRangeChanged: leftValue:%.2f rightValue:%.2f isFromUser:%s", leftValue, rightValue, isFromUser);
            ViewGroup parent = (ViewGroup) seekBar.getParent();
            // The local holds the first thumb's value for whichever side moved, and is written to
            // that side's text.
            int leftVolume = (int) leftValue;
            if (parent.getId() == R.id.viewLeftConnected) {
                leftVolumeText.setText(String.valueOf(leftVolume));
            } else {
                rightVolumeText.setText(String.valueOf(leftVolume));
            }
        }
    }

    /**
     * Swaps the left connect button for the connected panel, building the panel on the first call.
     */
    private void showLeftView() {
        if (null == leftConnectedLayout) {
            initLeftView();
        }
        leftDisconnectedLayout.setVisibility(View.GONE);
        leftConnectedLayout.setVisibility(View.VISIBLE);
        leftMuteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing to hide when the left panel was never built; otherwise shows the connect button
     * again and hides the mute icon.
     */
    private void hideLeftView() {
        if (null == leftConnectedLayout) {
            return;
        }
        leftDisconnectedLayout.setVisibility(View.VISIBLE);
        leftConnectedLayout.setVisibility(View.GONE);
        leftMuteIcon.setVisibility(View.GONE);
    }

    /**
     * Runs when the CommonTipDialog is dismissed: finds the side of the stored address and
     * restarts that side's connect flow.
     */
    private void handlePendingDevice() {
        if (TextUtils.isEmpty(pendingDeviceAddress)) {
            return;
        }
        ChipProfileModel.Side side = DeviceManager.getSideByAddress(pendingDeviceAddress);
        if (null == side) {
            return;
        }
        // Any side other than Left, once not null, is treated as Right.
        if (side == ChipProfileModel.Side.Left) {
            onLeftDeviceSelected();
        } else {
            onRightDeviceSelected();
        }
    }

    /**
     * Shows the battery value from ChipUtil.neatenBattery as both the formatted text and the
     * progress bar value.
     */
    private void refreshBattery(ChipProfileModel model, ChipProfileModel.Side side) {
        int neatenBattery = ChipUtil.neatenBattery(model);
        if (side == ChipProfileModel.Side.Left) {
            leftBatteryText.setText(StringUtil.getString(R.string.battery_temp, neatenBattery));
            leftBatteryBar.setProgress(neatenBattery);
        } else {
            rightBatteryText.setText(StringUtil.getString(R.string.battery_temp, neatenBattery));
            rightBatteryBar.setProgress(neatenBattery);
        }
    }

    /**
     * Converts the raw device volume with ChipUtil.neatenVolume, then displays it like a user
     * change; nothing is sent back to the device.
     */
    private void refreshVolumeByDevice(int volume, ChipProfileModel.Side side) {
        LogUtil.e("refreshVolumeUIByDevice--side:%s volume:%d", side, volume);
        refreshVolumeByUser(ChipUtil.neatenVolume(volume), side);
    }

    /**
     * Moves the seek bar, stores the step in leftVolume or rightVolume, and refreshes the mute
     * icon and number text; it never writes to the device.
     */
    private void refreshVolumeByUser(int volume, ChipProfileModel.Side side) {
        LogUtil.e("refreshVolumeUIByUser--side:%s volume:%d", side, volume);
        if (side == ChipProfileModel.Side.Left) {
            leftVolumeSeekBar.setProgress(volume);
            leftVolume = volume;
        } else {
            rightVolumeSeekBar.setProgress(volume);
            rightVolume = volume;
        }
        // Also sets the volume number, so callers need no separate text update.
        refreshMuteIcon(volume, side);
    }

    /**
     * Right-side mirror of showLeftView.
     */
    private void showRightView() {
        if (null == rightConnectedLayout) {
            initRightView();
        }
        rightDisconnectedLayout.setVisibility(View.GONE);
        rightConnectedLayout.setVisibility(View.VISIBLE);
        rightMuteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Right-side mirror of hideLeftView.
     */
    private void hideRightView() {
        if (null == rightConnectedLayout) {
            return;
        }
        rightDisconnectedLayout.setVisibility(View.VISIBLE);
        rightConnectedLayout.setVisibility(View.GONE);
        rightMuteIcon.setVisibility(View.GONE);
    }

    /**
     * The mute icon shows muted exactly when the volume equals minVolume.
     */
    private void refreshMuteIcon(int volume, ChipProfileModel.Side side) {
        if (side == ChipProfileModel.Side.Left) {
            leftMuteIcon.setImageResource(volume == minVolume ? R.drawable.ic_mute : R.drawable.ic_unmute);
            leftVolumeText.setText(String.valueOf(volume));
        } else if (side == ChipProfileModel.Side.Right) {
            rightMuteIcon.setImageResource(volume == minVolume ? R.drawable.ic_mute : R.drawable.ic_unmute);
            rightVolumeText.setText(String.valueOf(volume));
        }
    }

    /**
     * 显示提示对话框
     */
    private void showConnectedTip() {
        // focusSide names the side that is still missing and stays null when both sides are
        // connected.
        String tip;
        ChipProfileModel.Side focusSide = null;

        // Whenever left is not connected, the right-connected text is used with Left as the side
        // to connect.
        if (DeviceManager.isLeftConnected() && DeviceManager.isRightConnected()) {
            tip = getString(R.string.all_connected_tip_txt);
        } else if (DeviceManager.isLeftConnected()) {
            tip = getString(R.string.left_connected_tip_txt);
            focusSide = ChipProfileModel.Side.Right;
        } else {
            tip = getString(R.string.right_connected_tip_txt);
            focusSide = ChipProfileModel.Side.Left;
        }

        // The dialog is kept only in this local, not in the tipDialog field, so dismissTipDialog
        // and onDestroy do not close it.
        ConnectedTipDialog tipDialog = new ConnectedTipDialog(getActivity(), tip, focusSide, tipDialogListener);
        tipDialog.show();
    }

    /**
     * View callback of HelperView, also called directly for single taps; clamps the step to
     * [minVolume, maxVolume] and stops any running repeat when it hits a limit.
     */
    @Override
    public void onVolumeChanged(ChipProfileModel.Side side, boolean volumeUp, int volume) {
        // Example: range 0..10 with a repeat going up from 10 passes 11, which stops the repeat
        // and shows 10.
        if (volume < minVolume) {
            presenter.stopVolumeRepeat();
            volume = minVolume;
        } else if (volume > maxVolume) {
            presenter.stopVolumeRepeat();
            volume = maxVolume;
        }

        refreshVolumeByUser(volume, side);
    }

    /**
     * Maps a UI step to the device value as volume * 2 + 66, e.g. step 5 sends 76 and step 0 sends
     * 66.
     */
    private void saveVolume(int volume, ChipProfileModel.Side side) {
        // UI volume step to device setting
        int realSettings = volume * 2 + 66;
        DeviceManager.setVolume(side, realSettings);
    }

    /**
     * Dispatches event-bus messages by type; synchronized, so two messages are never handled at
     * the same time on this fragment.
     */
    @Override
    public synchronized void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);

        // The early returns below skip both the rest of the case and the toolbar refresh.
        switch (eventBus.eventType) {

            // device connected
            case 225: {
                // The event data is expected to be the BluetoothDevice for event types 225, 226,
                // 234 and 248.
                BluetoothDevice device = (BluetoothDevice) eventBus.data;
                // A rejected or repeated connect leaves the toolbar and connectTimeMap unchanged.
                if (!handleDeviceConnected(device)) {
                    return;
                }
                ToolbarUtil.refresh(toolbarRightText);
                // The side is looked up again by address for the map key, separately from the
                // lookup by device inside handleDeviceConnected.
                connectTimeMap.put(DeviceManager.getSideByAddress(device.getAddress()), System.currentTimeMillis());
                break;
            }
            // device disconnected
            case 226: {
                BluetoothDevice device = (BluetoothDevice) eventBus.data;
                // The toolbar refresh runs even if the device has no side.
                handleDeviceDisconnected(device);
                ToolbarUtil.refresh(toolbarRightText);
                break;
            }
            // battery update
            case 234:
                // Battery update: only the battery part of the panel is redrawn.
                ChipProfileModel.Side side = DeviceManager.getSideByDevice((BluetoothDevice) eventBus.data);
                if (side == null) {
                    return;
                }

                ChipProfileModel model = DeviceManager.getModel(side);
                if (null == model) {
                    return;
                }
                refreshBattery(model, side);
                break;
            // volume update from device
            case 248: {
                ChipProfileModel.Side side1 = DeviceManager.getSideByDevice((BluetoothDevice) eventBus.data);
                if (side1 == null) {
                    return;
                }

                ChipProfileModel model1 = DeviceManager.getModel(side1);
                if (null == model1) {
                    return;
                }

                // Volume read failures are reported and printed, leaving the shown volume
                // unchanged.
                try {
                    refreshVolumeByDevice(model1.wirelessControl.getVolume(), side1);
                } catch (ArkException e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }
                break;
            }
            // show tip and reconnect the given device once it is dismissed
            case 246:
                // Event data is the address to reconnect; it is kept until the dialog is
                // dismissed, when handlePendingDevice uses it.
                pendingDeviceAddress = (String) eventBus.data;
                tipDialog = new CommonTipDialog(getActivity());
                tipDialog.show();
                // The listener fires however the dialog closes, including through event 240 below,
                // so those paths also start the reconnect while the address is still set.
                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handlePendingDevice();
                    }
                });
                break;
            // Closes the tip dialog from event 246; its dismiss listener then runs
            // handlePendingDevice.
            case 240:
                dismissTipDialog();
                break;
            // both sides shown as disconnected
            case 208: {
                // Both hide calls do nothing for a side whose panel was never built; model
                // isConnected flags are not changed here.
                hideLeftView();
                hideRightView();
                break;
            }
            default:
                break;
        }
    }
}
