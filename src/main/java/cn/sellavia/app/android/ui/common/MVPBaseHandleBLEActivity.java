/*
 * Base for MVP screens that find and connect devices over Bluetooth LE. It asks for the BLE
 * permissions, asks for Bluetooth to be on, then registers a Bluetooth state receiver and starts
 * ChipService as a foreground service. Event-bus messages then set serviceStarted, may start a
 * deferred scan, and pass found devices and scan end to the abstract hooks. The flags
 * permissionGranted, serviceStarted, waitingForBle and gpsEnabled decide at each step whether
 * startScan scans or first requests what is missing. On Huawei devices the permission request
 * moves from onCreate to onSideSelected.
 */
package cn.sellavia.app.android.ui.common;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.service.ChipService;

import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.briravio.guoguo.babylib.dialogs.GifDialog;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.bluetooth.BluetoothHelper;
import app.config.Permissions;
import app.core.base.common.data.device.DeviceManager;
import app.device.AppHelper;
import app.resources.util.MainHandler;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import com.permissionx.guolindev.PermissionX;

import java.util.List;

public abstract class MVPBaseHandleBLEActivity<MVP_P extends BasePresenter<? extends MvpView, ? extends DisposableHolder>> extends MVPBaseActivity<MVP_P> {
    /**
     * Build.VERSION.SDK_INT, captured in onCreate; 31 is Android 12, from which non-Huawei devices
     * are treated here as not needing location to be on for scanning.
     */
    private int sdkVersion;
    /**
     * Set to true only in a granted permission callback; while it is false, startScan requests
     * permissions again instead of scanning.
     */
    protected boolean permissionGranted;
    /**
     * Becomes true only when event 227 arrives; until then startScan calls init instead of
     * scanning.
     */
    protected boolean serviceStarted;
    /**
     * Set when a side is chosen on Huawei, so that event 227 starts the deferred scan.
     */
    protected boolean waitingForBle;
    /**
     * Means location is no obstacle: forced true on Android 12+ non-Huawei, otherwise the GPS
     * state read in startScan, onActivityResult, event 227 and checkGpsAndRequest.
     */
    protected boolean gpsEnabled;
    /**
     * Set when location permission is granted in checkGpsAndRequest; a later request-code-2 result
     * with GPS on resumes startScan once and then clears it.
     */
    private boolean pendingLocationRequest = false;
    private GifDialog locationDialog;
    /**
     * Non-null exactly while registered; the null checks keep register and unregister from running
     * twice.
     */
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * Side to scan for; startScan may replace it with the opposite side when the requested one is
     * already connected.
     */
    protected Side side;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        // Huawei devices skip this startup request; their permissions are first requested after a
        // side is chosen in onSideSelected.
        if (!AppHelper.isHuawei()) {
            requestSensitivePermissions();
        }
    }

    private void registerBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            return;
        }
        bluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, localIntentFilter);
    }

    private void startChipService() {
        // Called from init and from onBluetoothOn, so each Bluetooth-on broadcast requests the
        // service start again.
        ContextCompat.startForegroundService(this, new Intent(MVPBaseHandleBLEActivity.this, ChipService.class));
    }

    private void dismissLocationDialog() {
        if (locationDialog != null) {
            if (locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            // The reference is dropped even when the dialog was already hidden, so a later call
            // does nothing.
            locationDialog = null;
        }
    }

    private void requestSensitivePermissions() {
        // Android 12+ non-Huawei needs no location check; every other case starts as false and GPS
        // is checked before scanning.
        if ((this.sdkVersion >= 31) && (!AppHelper.isHuawei())) {
            this.gpsEnabled = true;
        } else {
            this.gpsEnabled = false;
        }
        PermissionBuilder request = PermissionX.init(this).permissions(Permissions.BLE);
        // The explanation dialog appears before the system prompt; unlike requestBlePermissions
        // there is no settings redirect and no notice on denial.
        request.explainReasonBeforeRequest();
        request.onExplainRequestReason((builder, permissions) -> builder.showRequestReasonDialog(permissions, ResUtil.getString(R.string.sensitive_permission_notice),
                ResUtil.getString(R.string.agree), ResUtil.getString(R.string.cancel)));
        request.request((granted, permissions, deniedList) -> {
            if (granted) {
                this.permissionGranted = true;
                // init runs only when requestBluetoothEnable returns true; otherwise request code
                // 1 in onActivityResult calls init once the result comes back as RESULT_OK.
                if (BluetoothHelper.requestBluetoothEnable(MVPBaseHandleBLEActivity.this)) {
                    init();
                }
            }
        });

    }

    private void requestBlePermissions(final Side side) {
        if ((this.sdkVersion >= 31) && (!AppHelper.isHuawei())) {
            this.gpsEnabled = true;
        } else {
            this.gpsEnabled = false;
        }
        PermissionBuilder request = PermissionX.init(this).permissions(Permissions.BLE);
        request.onExplainRequestReason((builder, permissions) -> builder.showRequestReasonDialog(permissions, ResUtil.getString(R.string.permission_notice),
                ResUtil.getString(R.string.agree), ResUtil.getString(R.string.cancel)));
        // For permissions the user has permanently denied, a dialog offers to open the app
        // settings instead.
        request.onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> permissions) {
                scope.showForwardToSettingsDialog(permissions, ResUtil.getString(R.string.permission_go_2_set_notice),
                        ResUtil.getString(R.string.agree), ResUtil.getString(R.string.cancel));
            }
        });

        request.request((granted, permissions, deniedList) -> {
            if (granted) {
                this.permissionGranted = true;
                if (BluetoothHelper.requestBluetoothEnable(MVPBaseHandleBLEActivity.this)) {
                    // A started service means init already ran, so the scan can begin directly for
                    // the requested side.
                    if (!this.serviceStarted) {
                        init();
                    } else {
                        startScan(side);
                    }
                }
            } else {
                ToastUtil.toast(R.string.refuse_location_permission);
            }
        });
    }

    /**
     * Repeated calls register the receiver once but request the service start every time.
     */
    private void init() {
        this.registerBluetoothReceiver();
        this.startChipService();
    }

    public void connectDevice(final String address) {
        // Ignored while a scan or connection is under way. A side already chosen is kept; only an unset side
        // is derived from the address.
        if (DeviceManager.isBusy()) {
            return;
        }
        if (side == null) {
            side = BluetoothHelper.sideOfAddress(address);
        }
        // The log, loading indicator and connect call run later, in a Runnable posted to
        // MainHandler's handler.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.log("----------MVPBase去连接：%s", address);
                showConnecting();
                BluetoothHelper.connectDevice(address);
            }
        });
    }

    /**
     * Protected so a subclass can replace the loading indicator shown while connecting.
     */
    protected void showConnecting() {
        ToastUtil.showLoading(MVPBaseHandleBLEActivity.this, R.string.connecting);
    }

    public void onSideSelected(Side side) {
        // Huawei devices did not request permissions in onCreate, so the side is stored and the
        // scan is left to event 227 once the service is up and permission is granted.
        if (AppHelper.isHuawei()) {
            this.side = side;
            this.waitingForBle = true;
            requestSensitivePermissions();
        } else {
            startScan(side);
        }
    }

    private void startScan(Side side) {
        // Location is re-read only while gpsEnabled is false, so once true it stays true here.
        if (!this.gpsEnabled) {
            this.gpsEnabled = StringUtil.isGpsEnabled(this);
        }
        ToastUtil.log("MVP搜索前，side:%s isGPSOk:%s isPermissionOk:%s isServiceOk:%s HomeService.ME != null:%s",
                side, this.gpsEnabled, this.permissionGranted, this.serviceStarted, BaseChipService.serviceInstance != null);
        // Scanning needs permission, a running service and no scan or connection under way; otherwise the
        // missing parts are requested or started and a notice is shown.
        if ((!this.permissionGranted) || (!this.serviceStarted) || DeviceManager.isBusy()) {
            if (!this.permissionGranted) {
                requestBlePermissions(side);
            }
            ToastUtil.toast(R.string.ble_can_work_notice);
            // requestBluetoothEnable is called whenever the service is down or a scan is busy, but
            // init follows only when it returns true and the service has not started.
            if ((!this.serviceStarted) || DeviceManager.isBusy()) {
                if (BluetoothHelper.requestBluetoothEnable(this) && !this.serviceStarted) {
                    init();
                }
            }
        } else {
            // Scanning goes ahead when location is not required (Android 12+ non-Huawei) or GPS is
            // on; otherwise only the GPS dialog is shown.
            if (((this.sdkVersion >= 31) && (!AppHelper.isHuawei())) || (this.gpsEnabled)) {
                // A scan already in progress is left alone and this.side is not changed.
                if (BaseChipService.serviceInstance.scanning) {
                    ToastUtil.log("已经在扫描了");
                    return;
                }
                // Example: asking for Left while Left is connected makes the scan look for Right;
                // asking for Left while only Right is connected keeps Left.
                if (!BluetoothHelper.isSideConnected(side)) {
                    this.side = side;
                } else {
                    this.side = ((side == Side.Left) ? Side.Right : Side.Left);
                }
                // The subclass hook runs before the scanned-device list is cleared and scanning
                // starts for this.side.
                this.onPermissionsReady();
                BaseChipService.serviceInstance.clearScannedDevices();
                BaseChipService.serviceInstance.setScanning(true, this.side);
            } else {
                this.locationDialog = StringUtil.showGpsDialog(this);
            }
        }
    }

    /**
     * Called from startScan just before a scan starts.
     */
    public abstract void onPermissionsReady();

    /**
     * Called for each event 224 with the event data cast to MdlScanNewDevice.
     */
    public abstract void onDeviceFound(MdlScanNewDevice device);

    public void showBluetoothClosed() {
        ToastUtil.toastText(getString(R.string.close_ble_notice));
    }

    /**
     * Called by the receiver when Bluetooth turns on; only the service is started again, since the
     * receiver is still registered.
     */
    public void onBluetoothOn() {
        startChipService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToastUtil.log("MVPBaseHandleBLEActivity--onActivityResult requestCode:%x resultCode:%x", requestCode, resultCode);
        switch (requestCode) {
            case 1:
                // When the request to enable Bluetooth returns
                if (-1 == resultCode) {
                    // Reached when resultCode is -1, which is Activity.RESULT_OK; any other result
                    // shows the Bluetooth-closed notice.
                    init();
                } else {
                    ToastUtil.toast(R.string.close_ble_notice);
                }
                break;
            case 2:
                // Request code 2 re-reads GPS; if it is on, the GPS dialog closes and a scan held
                // back by checkGpsAndRequest resumes with the stored side.
                this.gpsEnabled = StringUtil.isGpsEnabled(this);
                if (this.gpsEnabled) {
                    dismissLocationDialog();
                    if (pendingLocationRequest) {
                        startScan(this.side);
                        // Cleared after startScan returns, so each granted location request
                        // resumes at most one scan.
                        pendingLocationRequest = false;
                    }
                }
                break;
        }
    }

    /**
     * Called on event 228.
     */
    public abstract void onScanStopped();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check in unregisterBluetoothReceiver covers screens where init never ran.
        unregisterBluetoothReceiver();
        CheckCodeApi.release();
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);
        switch (eventBus.eventType) {
            // 搜到新设备
            case 224:
                // A data object of any other type would throw ClassCastException here.
                MdlScanNewDevice scanData = (MdlScanNewDevice) eventBus.data;
                ToastUtil.log("搜到数据：%s", scanData);
                onDeviceFound(scanData);
                break;
            // 扫描结束
            case 228:
                onScanStopped();
                break;
            // 服务已启动
            case 227:
                this.serviceStarted = true;
                ToastUtil.log("服务启动，到这里没有...");
                // Before Android 12, and on Huawei, GPS must be on: if it is off, the GPS dialog
                // is shown and the break skips the deferred scan.
                if (((this.sdkVersion < 31) || (AppHelper.isHuawei()))) {
                    this.gpsEnabled = StringUtil.isGpsEnabled(this);
                    if (!this.gpsEnabled) {
                        this.locationDialog = StringUtil.showGpsDialog(this);
                        break;
                    }
                }
                // The deferred scan starts only if a side was chosen on Huawei and permission has
                // already been granted.
                if ((this.waitingForBle) && (this.permissionGranted)) {
                    startScan(this.side);
                }
                break;
            default:
                break;
        }
    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * Android 12 及以上且GPS未开启时，申请定位权限后提示打开GPS；已处理时返回 true。
     */
    protected boolean checkGpsAndRequest() {
        // Returns true as soon as the request is launched, before the user answers; gpsEnabled is
        // refreshed on every call, also when false is returned on Android 11 and below or with GPS
        // on.
        this.gpsEnabled = StringUtil.isGpsEnabled(this);
        if ((this.sdkVersion >= 31) && (!this.gpsEnabled)) {
            PermissionBuilder request = PermissionX.init(this).permissions(Permissions.LOCATION);
            request.onExplainRequestReason((builder, permissions) -> builder.showRequestReasonDialog(permissions, ResUtil.getString(R.string.gps_notice_msg),
                    ResUtil.getString(R.string.agree), ResUtil.getString(R.string.cancel)));
            request.request((granted, permissions, deniedList) -> {
                if (granted) {
                    pendingLocationRequest = true;
                    locationDialog = StringUtil.showGpsDialog(this);
                } else {
                    pendingLocationRequest = false;
                    ToastUtil.toast(R.string.refuse_location_permission);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Registered in init for ACTION_STATE_CHANGED only; it posts event 208 when Bluetooth turns
     * off and restarts the service when it turns on.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The value is -1 when the intent carries no state; such broadcasts are ignored.
            int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Intermediate states such as turning on or turning off match no case and are ignored.
            switch (btState) {
                case BluetoothAdapter.STATE_OFF:
                    // 通知蓝牙已关闭
                    EventBusHelper.post(new MdlEventBus(208));
                    showBluetoothClosed();
                    break;
                case BluetoothAdapter.STATE_ON:
                    onBluetoothOn();
                    break;
            }
        }
    }
}
