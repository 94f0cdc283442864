/*
 * Shows the home tab, with a left and a right device panel, toolbar shortcuts and two feature
 * buttons that need a connected device. Event-bus messages drive the view: each one swaps the
 * child fragment in a panel between a connected and a disconnected view, saves the device's
 * address and name, or opens a dialog. After a connection, showConnectedTip either shows a tip
 * dialog or jumps once to the audiometry tab, based on TabActivity.initialTab and a stored flag. A
 * bond-state broadcast receiver is registered in initView and removed in onDestroy, along with
 * every dialog and the device-init queue.
 */
package cn.sellavia.app.android.ui.tab;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.DeviceInitQueue;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CommonTipDialog;
import cn.sellavia.app.android.dialog.ConnectedTipDialog;
import cn.sellavia.app.android.dialog.MicDirectionDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.MineActivity;
import cn.sellavia.app.android.ui.UseCourseActivity;
import cn.sellavia.app.android.ui.setting.SpotCheck202503Activity;
import cn.sellavia.app.android.ui.setting.SpotCheck202503FirmwareInfoActivity;

import com.briravio.guoguo.babylib.ui.BaseFragment;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import lib.support.common.base.config.AppConfig;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

/**
 * 首页Fragment
 */
public class TabItemHomeFragment extends BaseFragment {

    /**
     * Set in onActivityCreated and used for tab switching, side selection and reading or clearing
     * initialTab, so those paths need onActivityCreated to have run.
     */
    private TabActivity tabActivity;

    /**
     * At most one reference is kept, because showConnectedTip dismisses any old dialog before it
     * builds a new one.
     */
    private ConnectedTipDialog connectedTipDialog;
    /**
     * Created lazily on the first mic-direction click and reused after that; onDestroy detaches it
     * and sets it to null.
     */
    private DeviceInitQueue micDirectionHelper;
    /**
     * Holds the result of the queue's start(); onFinished and onTimeout clear it, and here it is
     * only logged.
     */
    private boolean initializingDevice;
    private MicDirectionDialog micDirectionDialog;

    /**
     * Non-null only between registering and unregistering, so the null check in
     * unregisterBondStateReceiver makes a second call do nothing.
     */
    private BondStateReceiver bondStateReceiver;

    /**
     * The exit-prompt dialog opened by event 246; event 240, a newer 246 or onDestroy dismisses
     * it.
     */
    private CommonTipDialog commonTipDialog;


    @Override protected int getLayoutId() {
        return R.layout.fragment_tab_item_home;
    }

    @Override protected int getTitleRes() {
        // Picks the tab title from the DEV_MODE build setting.
        return AppConfig.DEV_MODE ? R.string.tab_item_home_dev : R.string.tab_item_home;
    }

    /**
     * Both panels start as disconnected views whatever the real link state is; only a later event
     * 225 swaps in a connected panel.
     */
    @Override protected void initView(View rootView) {
        initToolbar();
        showLeftDisconnected();
        showRightDisconnected();
        registerBondStateReceiver();
        initSceneViews();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // TabActivity.
        tabActivity = (TabActivity) getActivity();
    }

    @Override protected void onVisible() {

    }

    /**
     * Releases everything this fragment created while it lived: the two dialogs, the registered
     * receiver, the mic dialog and the init queue.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        dismissCommonTipDialog();
        dismissConnectedTip();
        unregisterBondStateReceiver();
        dismissMicDirectionDialog();
        releaseMicDirectionHelper();
    }

    /**
     * Synchronized on the fragment, the same monitor showConnectedTip uses, so an event and a tip
     * build never interleave; event types not listed are ignored.
     */
    @Override public synchronized void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        switch (event.eventType) {
            // Resets both panels at once, without touching any profile or stored device.
            case 208:
                showLeftDisconnected();
                showRightDisconnected();
                break;
            // The data is a BluetoothDevice. If its side or profile cannot be resolved, the method
            // returns early, so no panel changes and no tip is shown.
            case 225:
                ChipProfileModel.Side side = BluetoothHelper.sideOfDevice((BluetoothDevice) event.data);
                if (side == null) {
                    return;
                }
                ChipProfileModel profile = BluetoothHelper.getChipProfile(side);
                if (profile == null) {
                    ToastUtil.log("handleConnectedGo2Init() model为空");
                    return;
                } else {
                    profile.isConnected = true;
                }
                if (side == ChipProfileModel.Side.Left) {
                    // Stores "address;name" for the side, so address 00:11:22:33:44:55 with name
                    // L1 is saved as "00:11:22:33:44:55;L1".
                    PreferenceStore.putString("_LEFT_DEVICE", StringUtil.format("%s;%s", profile.address, profile.name));
                    showLeftConnected();
                } else if (side == ChipProfileModel.Side.Right) {
                    PreferenceStore.putString("_RIGHT_DEVICE", StringUtil.format("%s;%s", profile.address, profile.name));
                    showRightConnected();
                }
                // Runs for either side once the panel has switched; showConnectedTip then decides
                // between a dialog and going straight to audiometry.
                showConnectedTip();
                break;
            // Mirrors 225 but clears isConnected after switching the panel, and it neither changes
            // the stored device nor shows a tip.
            case 226:
                side = BluetoothHelper.sideOfDevice((BluetoothDevice) event.data);
                if (side == null) {
                    return;
                }
                profile = BluetoothHelper.getChipProfile(side);
                if (profile == null) {
                    ToastUtil.log("handleConnectedGo2Init() model为空");
                    return;
                }
                if (side == ChipProfileModel.Side.Left) {
                    showLeftDisconnected();
                } else if (side == ChipProfileModel.Side.Right) {
                    showRightDisconnected();
                }
                profile.isConnected = false;
                break;
            case 249:
                // Here the data is a Side itself, not a device, and only the panel is reset; the
                // profile's flag is left alone.
                side = (ChipProfileModel.Side) event.data;
                if (side == ChipProfileModel.Side.Left) {
                    showLeftDisconnected();
                } else if (side == ChipProfileModel.Side.Right) {
                    showRightDisconnected();
                }
                break;
            case 240:
                dismissCommonTipDialog();
                break;
            case 246:
                ToastUtil.log("-------------------------------------------");
                ToastUtil.log("需要切换SDK");
                ToastUtil.log("-------------------------------------------");
                // Any older exit dialog is dismissed first, so commonTipDialog only ever refers to
                // the one on screen; confirming it exits the app.
                String tipsSilenceMode = (String) event.data;

                dismissCommonTipDialog();
                commonTipDialog = new CommonTipDialog(getActivity(), new CommonTipDialog.IKnowListener() {
                    @Override public void clickIKnow() {
                        StringUtil.exitApp(true);
                    }
                });
                commonTipDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Both toolbar buttons share the id-based ToolbarClickListener dispatcher.
     */
    private void initToolbar() {
        TextView viewLeft = findView(R.id.toolbarLeft);
        // INVISIBLE hides the button but keeps its layout space, so the title stays where it is.
        viewLeft.setVisibility(TextUtils.equals("hearapp", "spot_check") ? View.INVISIBLE : View.VISIBLE);
        viewLeft.setText(R.string.mine);
        viewLeft.setOnClickListener(new ToolbarClickListener());
        viewLeft.setTextColor(ResUtil.getColor(R.color.dc_text_action_black));
        ResUtil.setCompoundDrawables(viewLeft, 0, 0, 0, 0);
        TextView viewRight = findView(R.id.toolbarRight);
        viewRight.setVisibility(TextUtils.equals("hearapp", "spot_check") ? View.INVISIBLE : View.VISIBLE);
        viewRight.setText(R.string.course);
        viewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.font_20));
        viewRight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        viewRight.setTextColor(ResUtil.getColor(R.color.dc_text_action_black));
        viewRight.setOnClickListener(new ToolbarClickListener());
    }

    /**
     * Listens for bond changes and pairing requests; setPriority only affects where this receiver
     * runs among receivers of ordered broadcasts.
     */
    private void registerBondStateReceiver() {
        bondStateReceiver = new BondStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
        filter.addAction("android.bluetooth.device.action.CONNECTION_ACCESS_REQUEST");
        filter.setPriority(1000);
        // Registered on the fragment's context, which unregisterBondStateReceiver uses again when
        // it removes the receiver.
        getContext().registerReceiver(bondStateReceiver, filter);
    }

    private void unregisterBondStateReceiver() {
        if (bondStateReceiver != null) {
            getContext().unregisterReceiver(bondStateReceiver);
            bondStateReceiver = null;
        }
    }

    /**
     * Relabels the two buttons for the spot_check case; in both cases the clicks go through
     * ToolbarClickListener.
     */
    private void initSceneViews() {
        TextView tvScene = findView(R.id.tvScene);
        TextView tvMicDirection = findView(R.id.tvMicDirection);
        if (TextUtils.equals("hearapp", "spot_check")) {
            tvScene.setText("固件信息");
            tvMicDirection.setText("电声性能测试");
        }
        tvScene.setOnClickListener(new ToolbarClickListener());
        tvMicDirection.setOnClickListener(new ToolbarClickListener());

    }

    private void openMine() {
        startActivity(new Intent(getContext(), MineActivity.class));
    }

    private void openUseCourse() {
        startActivity(new Intent(getContext(), UseCourseActivity.class));
    }

    /**
     * Needs at least one side connected. A mic dialog already on screen blocks re-entry, and
     * otherwise any stale reference is dropped before the init queue is restarted.
     */
    private void onMicDirectionClick() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.toast(R.string.device_no_connected);
            return;
        }
        if (TextUtils.equals("hearapp", "spot_check")) {
            startActivity(new Intent(getContext(), SpotCheck202503Activity.class));
        } else {
            if (micDirectionDialog != null && micDirectionDialog.isShowing()) {
                return;
            }
            dismissMicDirectionDialog();
            showMicDirectionDialog();
        }
    }

    /**
     * Same connection check as the mic button; the target activity depends on the spot_check
     * comparison.
     */
    private void openScene() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.toast(R.string.device_no_connected);
            return;
        }
        if (TextUtils.equals("hearapp", "spot_check")) {
            startActivity(new Intent(getContext(), SpotCheck202503FirmwareInfoActivity.class));
        } else {
            startActivity(new Intent(getContext(), SceneActivity.class));
        }
    }

    /**
     * Switches tabs through TabActivity's radio button rather than starting an activity.
     */
    private void openAudiometry() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.toast(R.string.device_no_connected);
            return;
        }
        tabActivity.checkTabRadio(R.id.rbAudiometry);
    }

    /**
     * newInstance
     */
    public static TabItemHomeFragment newInstance() {
        TabItemHomeFragment fragment = new TabItemHomeFragment();
        return fragment;
    }

    /**
     * Routes clicks from the two toolbar buttons and the two scene buttons by view id; any other
     * id is ignored.
     */
    private class ToolbarClickListener extends OnViewClickListener {

        @Override public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.toolbarLeft:
                    openMine();
                    break;
                case R.id.toolbarRight:
                    openUseCourse();
                    break;
                case R.id.tvScene:
                    openScene();
                    break;
                case R.id.tvMicDirection:
                    onMicDirectionClick();
                    break;
                default:
                    break;
            }
        }
    }

    private void showLeftConnected() {
        // Each show method replaces the container's child fragment with a new instance.
        // commitAllowingStateLoss keeps an event that arrives after the state was saved from
        // throwing, though the change may be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.viewLeft, DeviceConnectedFragment.newInstance(ChipProfileModel.Side.Left)).commitAllowingStateLoss();
    }

    private void showLeftDisconnected() {
        getChildFragmentManager().beginTransaction().replace(R.id.viewLeft, DeviceDisconnectedFragment.newInstance(ChipProfileModel.Side.Left)).commitAllowingStateLoss();
    }

    private void selectLeftDevice() {
        PreferenceStore.getString("_LEFT_DEVICE");
        // Called from the tip dialog's side callback and hands the chosen side to TabActivity.
        tabActivity.onSideSelected(ChipProfileModel.Side.Left);
    }

    private void showRightConnected() {
        getChildFragmentManager().beginTransaction().replace(R.id.viewRight, DeviceConnectedFragment.newInstance(ChipProfileModel.Side.Right)).commitAllowingStateLoss();
    }

    private void showRightDisconnected() {
        getChildFragmentManager().beginTransaction().replace(R.id.viewRight, DeviceDisconnectedFragment.newInstance(ChipProfileModel.Side.Right)).commitAllowingStateLoss();
    }

    private void selectRightDevice() {
        PreferenceStore.getString("_RIGHT_DEVICE");
        tabActivity.onSideSelected(ChipProfileModel.Side.Right);
    }

    /**
     * onNextWithSide receives the side showConnectedTip gave the dialog: the side not yet
     * connected, or null when both sides are connected, and null matches neither branch.
     */
    private ConnectedTipDialog.ConnectListener connectedTipListener = new ConnectedTipDialog.ConnectListener() {
        @Override public void onNextWithSide(ChipProfileModel.Side side) {
            if (side == ChipProfileModel.Side.Left) {
                selectLeftDevice();
            } else if (side == ChipProfileModel.Side.Right) {
                selectRightDevice();
            }
        }

        // A one-time jump: the first call sets the stored flag, clears initialTab and opens
        // audiometry, and later calls do nothing. In the spot_check case it only clears
        // initialTab.
        @Override public void onNextDefault() {
            if (TextUtils.equals("hearapp", "spot_check")) {
                tabActivity.initialTab = -1;
                return;
            }
            boolean isConnectedAutoGo2Audiometry = PreferenceStore.getBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY");
            if (!isConnectedAutoGo2Audiometry) {
                PreferenceStore.putBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY", true);
                tabActivity.initialTab = -1;
                openAudiometry();
            }
        }
    };

    /**
     * Returns if a tip is already on screen. Example: with only the left side connected,
     * initialTab 0 and the flag false, it sets the flag, clears initialTab and opens audiometry
     * with no dialog. With initialTab 1 instead, it shows the left-connected tip, passing the
     * Right side.
     */
    private synchronized void showConnectedTip() {
        if (connectedTipDialog != null && connectedTipDialog.isShowing()) {
            return;
        }
        boolean isConnectedAutoGo2Audiometry = PreferenceStore.getBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY");
        // Forcing the flag true turns off every auto-jump branch below, so the spot_check case
        // always shows the dialog.
        if (TextUtils.equals("hearapp", "spot_check")) {
            isConnectedAutoGo2Audiometry = true;
        }
        ChipProfileModel.Side side = null;
        String title = null;
        // When both sides are connected, any initialTab of 0 or more triggers the jump; one
        // connected side needs initialTab to match that side, 0 for left and 1 for right.
        if (BluetoothHelper.isLeftConnected() && BluetoothHelper.isRightConnected()) {
            side = null;
            title = ResUtil.getString(R.string.congratulation_tip_both_connected);
            //主动进入要验配后第一次连接成功才执行
            if (tabActivity.initialTab > -1 && !isConnectedAutoGo2Audiometry) {
                dismissConnectedTip();
                PreferenceStore.putBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY", true);
                tabActivity.initialTab = -1;
                openAudiometry();
                return;
            }
        } else if (BluetoothHelper.isLeftConnected()) {
            title = ResUtil.getString(R.string.congratulation_tip_left_connected);
            side = ChipProfileModel.Side.Right;
            if (tabActivity.initialTab == 0 && !isConnectedAutoGo2Audiometry) {
                //直接进入验配页面
                dismissConnectedTip();
                PreferenceStore.putBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY", true);
                tabActivity.initialTab = -1;
                openAudiometry();
                return;
            }
        } else {
            title = ResUtil.getString(R.string.congratulation_tip_right_connected);
            side = ChipProfileModel.Side.Left;
            if (tabActivity.initialTab == 1 && !isConnectedAutoGo2Audiometry) {
                //直接进入验配页面
                dismissConnectedTip();
                PreferenceStore.putBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY", true);
                tabActivity.initialTab = -1;
                openAudiometry();
                return;
            }
        }
        // Reached only when no auto-jump happened; any old dialog reference is released before the
        // new one is built.
        dismissConnectedTip();
        connectedTipDialog = new ConnectedTipDialog(getActivity(), title, side, connectedTipListener);
        connectedTipDialog.show();
    }

    /**
     * Creates the queue once. The mic dialog opens only in onFinished, after device setup ends; a
     * timeout just clears the flag and shows nothing, and side starts are ignored.
     */
    private void showMicDirectionDialog() {
        if (micDirectionHelper == null) {
            micDirectionHelper = new DeviceInitQueue(tabActivity, new DeviceInitQueue.DeviceInitListener() {
                @Override public void onFinished() {
                    initializingDevice = false;
                    micDirectionDialog = new MicDirectionDialog(tabActivity);
                    micDirectionDialog.show();
                }

                @Override public void onSideStarted(ChipProfileModel.Side side) {
                }

                @Override public void onTimeout() {
                    initializingDevice = false;
                }
            });
        }
        initializingDevice = micDirectionHelper.start();
        ToastUtil.log("MicDirectionDialog isInitializingDevice:%s", initializingDevice);
    }

    private void releaseMicDirectionHelper() {
        // Nulling after detach makes the next showMicDirectionDialog build a new queue.
        if (micDirectionHelper != null) {
            micDirectionHelper.detach();
            micDirectionHelper = null;
        }
    }

    /**
     * Dismisses only a dialog that is showing but always clears the reference, so calling it twice
     * in a row does nothing the second time.
     */
    private void dismissMicDirectionDialog() {
        if (micDirectionDialog != null) {
            if (micDirectionDialog.isShowing()) {
                micDirectionDialog.dismiss();
            }
            micDirectionDialog = null;
        }
    }

    private void dismissConnectedTip() {
        if (connectedTipDialog != null) {
            if (connectedTipDialog.isShowing()) {
                connectedTipDialog.dismiss();
            }
            connectedTipDialog = null;
        }
    }

    private void dismissCommonTipDialog() {
        if (commonTipDialog != null) {
            if (commonTipDialog.isShowing()) {
                commonTipDialog.dismiss();
            }
            commonTipDialog = null;
        }
    }

    /**
     * Bond-state changes are only logged, while a pairing request is sent to event-bus subscribers
     * as event 247.
     */
    private class BondStateReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing extra reads as 0, which is none of BOND_NONE (10), BOND_BONDING (11)
                // or BOND_BONDED (12), so only the summary line is logged.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        ToastUtil.log("[%s][%s]未绑定...", device.getName(), device.getAddress());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        ToastUtil.log("[%s][%s]正在绑定...", device.getName(), device.getAddress());
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        ToastUtil.log("[%s][%s]已绑定...", device.getName(), device.getAddress());
                        break;
                }
                ToastUtil.log("[%s]绑定状态 上个状态:%s 当前状态:%s", device.getAddress(), previousBondState, state);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                // notify listeners that pairing has been requested
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The message carries no data; subscribers learn only that a pairing request
                // arrived.
                MdlEventBus msg = new MdlEventBus(247);
                EventBusHelper.post(msg);
                ToastUtil.log("收到[%s][%s]绑定请求...，参数:%s", device.getName(), device.getAddress(), intent.getExtras().toString());
            }
        }
    }
}
