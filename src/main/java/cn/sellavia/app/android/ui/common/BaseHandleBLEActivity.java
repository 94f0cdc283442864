/*
 * Base screen for Bluetooth-dependent activities: on creation it registers an adapter-state
 * receiver and starts the chip service if Bluetooth is already on, and it always asks for coarse
 * and fine location permission. Adapter broadcasts route to onBleOpened or onBleClosed. Event bus
 * messages either refresh the toolbar's right-hand view or call the subclass's onBleServiceReady.
 * A guide dialog is shown after the layout is set when FormatUtil reports the setting off; it is
 * closed when a request-2 result finds the setting on, or on destroy.
 */
package cn.sellavia.app.android.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ca.soldator.util.LogUtil;
import lib.android.common.base.util.FormatUtil;
import lib.android.common.base.util.permission.PermissionUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.service.ChipService;

import app.core.base.common.data.device.DeviceManager;
import app.core.base.common.data.device.ToolbarUtil;

import com.briravio.guoguo.babylib.dialogs.GifDialog;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

public abstract class BaseHandleBLEActivity extends BaseActivity {

    /**
     * Set by registerBleReceiver and unregistered and cleared in onDestroy; null means nothing is
     * registered.
     */
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * Looked up in onContentSet, so event-driven toolbar refreshes rely on the layout having been
     * set first.
     */
    private TextView toolbarRightView;
    /**
     * Held only while the setting guide may still need closing; dismissGifDialog closes and clears
     * it.
     */
    private GifDialog gifDialog;

    /**
     * Called from the receiver when the adapter reports it is on; it only restarts the service,
     * since the receiver is already listening.
     */
    public void onBleOpened() {
        startChipService();
    }

    @Override
    public void onContentSet(int layoutResID) {
        super.onContentSet(layoutResID);
        // Runs after the layout is inflated so the toolbar view can be found.
        initToolbarRight();
        if (!FormatUtil.isSettingEnabled(this)) {
            this.gifDialog = FormatUtil.showSettingGuideDialog(this);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        LogUtil.showToastRes(R.string.refuse_location_permission);
    }

    private void requestBlePermissions() {
        // The result comes back through the base class; a refusal ends in onPermissionDenied,
        // which shows the location toast.
        final int requestCode = 103;
        PermissionUtil.requestPermissions(this, requestCode,
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    public void onBleClosed() {
        LogUtil.showToast(getString(R.string.close_ble_notice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("BaseHandleBLEActivity--onActivityResult requestCode:%d resultCode:%d", requestCode, resultCode);
        // Result code -1 is Activity.RESULT_OK; for request 1 it sets up Bluetooth, and any other
        // result shows the closed notice.
        if (requestCode == 1) {
            if (-1 == resultCode) {
                initBle();
            } else {
                LogUtil.showToastRes(R.string.close_ble_notice);
            }
        } else if (requestCode == 2) {
            // For request 2 the dialog is dismissed only if the setting is now on; otherwise it
            // stays up.
            if (FormatUtil.isSettingEnabled(this)) {
                dismissGifDialog();
            }
        }
    }

    private void dismissGifDialog() {
        if (gifDialog != null) {
            // The reference is always dropped, so a later call does nothing.
            if (gifDialog.isShowing()) {
                gifDialog.dismiss();
            }
            gifDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Bluetooth is off, the receiver and service wait for a request-1 result of RESULT_OK
        // in onActivityResult.
        if (DeviceManager.checkBluetoothEnabled(this)) {
            initBle();
        }

        requestBlePermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both steps are guarded by null checks, so this holds whether or not Bluetooth was ever
        // set up.
        dismissGifDialog();
        unregisterBleReceiver();
    }

    private void unregisterBleReceiver() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * Subclasses get this when the event bus delivers type 228.
     */
    public abstract void onBleServiceReady();

    /**
     * 初始化蓝牙
     */
    private void initBle() {
        registerBleReceiver();
        startChipService();
    }

    private void registerBleReceiver() {
        bluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Only adapter state changes are delivered; the receiver reads the new state from the
        // STATE extra.
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(bluetoothReceiver, filter);
    }

    private void startChipService() {
        int sdkVersionCode = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        if (sdkVersionCode < 18) {
            LogUtil.showToast(getString(R.string.can_not_support));
            finish();
        } else {
            if (sdkVersionCode >= 18) {
                intent.setClass(this, ChipService.class);
            }
        }
        // ContextCompat uses startForegroundService on API 26 and above and startService below it.
        ContextCompat.startForegroundService(this, intent);
    }

    private void initToolbarRight() {
        toolbarRightView = findView(R.id.toolbarRight);
        ToolbarUtil.refresh(toolbarRightView);
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus busMessage) {
        super.onEventBusMessage(busMessage);
        switch (busMessage.eventType) {
            case 225:
            case 226:
                ToolbarUtil.refresh(toolbarRightView);
                break;
            case 227:
                LogUtil.log("服务启动，到这里没有...");
                break;
            case 228:
                onBleServiceReady();
                break;
            default:
                break;
        }
    }


    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands for a missing extra, which matches neither branch, so such broadcasts only
            // notify DeviceManager.
            int action = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            DeviceManager.onAdapterStateChanged();
            // 12 = STATE_ON, 10 = STATE_OFF
            if (action == 12) {
                onBleOpened();
            } else if (action == 10) {
                // The off state is also posted on the event bus as type 208 before the subclass
                // hook runs.
                EventBusHelper.postEvent(new MdlEventBus(208));
                onBleClosed();
            }
        }
    }
}
