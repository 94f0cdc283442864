/*
 * Static facade over the running BaseChipService instance. Every method that calls the service
 * first checks BaseChipService.serviceInstance through isServiceNull, directly or via
 * getChipProfile, and returns false, null or nothing when it is absent. The side lookups map a
 * Bluetooth device, address or name to Left or Right, first by a "(L)"/"(R)" name suffix and then
 * by the address text saved under the _LEFT_DEVICE and _RIGHT_DEVICE preference keys.
 * requestBluetoothEnable and getBluetoothAdapter resolve the BLE adapter from a Fragment or
 * Activity and ask the user to turn Bluetooth on. shutdownService stops the service and clears the
 * shared static reference, after which the other methods take their absent-service path.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.device.PreferenceStore;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.service.BaseChipService;

import app.resources.util.MainHandler;
import app.resources.util.ToastUtil;

public class BluetoothHelper {
    /**
     * 设置音量
     */
    public static boolean isSideReady(ChipProfileModel.Side side, int volume) {
        if (isServiceNull()) {
            return false;
        }

        // Returns whatever the service's setVolume reports for this side and volume, passed on
        // unchanged.
        return BaseChipService.serviceInstance.setVolume(side, volume);
    }

    /**
     * Logs only when the instance is missing; callers use this as the guard before each service
     * call, so a stopped service turns their calls into no-ops or null/false results.
     */
    public static boolean isServiceNull() {
        boolean isNull = BaseChipService.serviceInstance == null;
        if (isNull) {
            ToastUtil.log("checkBLEServiceIsNull:%s", isNull);
        }

        return isNull;
    }

    public static Side sideFromName(String name) {
        // The service check comes first, so even a well-formed name yields null while no service
        // instance exists.
        if (isServiceNull()) {
            return null;
        }

        if (TextUtils.isEmpty(name)) {
            ToastUtil.log("checkDeviceNameSide name is null");
            return null;
        }

        // Only the suffix matters: "Hearing (L)" gives Left, "Device (R)" gives Right, and a name
        // with neither suffix, such as "Device", gives null.
        Side side = null;
        if (name.endsWith("(L)")) {
            side = Side.Left;
        } else if (name.endsWith("(R)")) {
            side = Side.Right;
        }
        return side;
    }

    public static Side sideOfDevice(BluetoothDevice device) {
        if (isServiceNull()) {
            ToastUtil.logError("checkDeviceSide 蓝牙没有启动...");
            return null;
        }

        if (device == null) {
            ToastUtil.logError("[%s]checkDeviceSide device为空了...");
            return null;
        }

        String address = device.getAddress();
        String deviceName = device.getName();
        // A non-empty name decides alone: a name without an "(L)" or "(R)" suffix returns null
        // here, and the saved-address fallback below is not tried.
        if (!TextUtils.isEmpty(deviceName)) {
            return BluetoothHelper.sideFromName(deviceName);
        }

        // Fallback for nameless devices: contains is a substring test on the stored preference
        // text, so the address matches if it appears anywhere in the _LEFT_DEVICE value; the left
        // key is checked before the right one.
        if (PreferenceStore.getString("_LEFT_DEVICE").contains(address)) {
            return Side.Left;
        }
        if (PreferenceStore.getString("_RIGHT_DEVICE").contains(address)) {
            return Side.Right;
        }

        return null;
    }

    public static Side sideOfAddress(String address) {
        if (isServiceNull()) {
            return null;
        }

        // Looks the device up through the service; the preference branches below act only when
        // that device has no name.
        BluetoothDevice device = BaseChipService.serviceInstance.getBluetoothDevice(address);

        String name = device.getName();
        // With a non-empty name the empty branch falls through to sideFromName at the end; with an
        // empty name the saved left and right addresses are checked, and if neither contains the
        // address, sideFromName gets the empty name and returns null.
        if (!TextUtils.isEmpty(device.getName())) {
        } else if (PreferenceStore.getString("_LEFT_DEVICE").contains(address)) {
            return Side.Left;
        } else if (PreferenceStore.getString("_RIGHT_DEVICE").contains(address)) {
            return Side.Right;
        }

        return BluetoothHelper.sideFromName(name);
    }

    public static boolean requestBluetoothEnable(Object host) {
        // host must be a Fragment or an Activity: any other object reaches the (Activity) cast and
        // throws ClassCastException.
        boolean isFragment = host instanceof Fragment;

        BluetoothAdapter adapter = getBluetoothAdapter(isFragment ? ((Fragment) host).getContext() : (Activity) host);
        // A null adapter covers both devices below API 18 and devices without the BLE feature.
        if (adapter == null) {
            ToastUtil.show(R.string.can_not_support);
            return false;
        }

        // When Bluetooth is off, the system enable dialog is started with request code 1 and false
        // is returned at once; the user's answer arrives only in the host's onActivityResult. true
        // means Bluetooth was already on.
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (isFragment) {
                ((Fragment) host).startActivityForResult(enableBtIntent, 1);
            } else {
                ((Activity) host).startActivityForResult(enableBtIntent, 1);
            }

            return false;
        }
        return true;
    }

    public static void connectDevice(String address) {
        if (isServiceNull()) {
            return;
        }

        BaseChipService.serviceInstance.connectDevice(address);
    }

    /**
     * 选择左右耳设备
     */
    public static void selectChip(Side side) {
        if (isServiceNull()) {
            return;
        }

        // Any side other than Left, including null, goes to the right-hand branch.
        if (side == Side.Left) {
            startLeftChip();
        } else {
            startRightChip();
        }
    }

    public static void startLeftChip() {
        if (isServiceNull()) {
            return;
        }

        // Selecting the left chip is carried out by asking the service to disconnect its left
        // side.
        BaseChipService.serviceInstance.disconnectLeft();
    }

    public static void startRightChip() {
        if (isServiceNull()) {
            return;
        }

        BaseChipService.serviceInstance.disconnectRight();
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // 在18版本之后, 才开始支持BLE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtil.show(R.string.can_not_support);
            return null;
        }

        BluetoothAdapter adapter = null;
        // This check is always true once the early return above has passed, so every supported
        // version goes through getBluetoothAdapterLe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter = getBluetoothAdapterLe(context);
        }

        return adapter;
    }

    private static BluetoothAdapter getBluetoothAdapterLe(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        PackageManager packageManager = context.getPackageManager();
        String featureBluetoothLe = PackageManager.FEATURE_BLUETOOTH_LE;
        boolean hasFeature = packageManager.hasSystemFeature(featureBluetoothLe);

        // 如果硬件条件不支持BLE, 提示
        if (!hasFeature) {
            ToastUtil.show(R.string.can_not_support);
            return null;
        }

        // getAdapter can return null on hardware without Bluetooth, so callers still test the
        // result for null.
        return manager.getAdapter();
    }

    public static ChipConfiguration getChipConfiguration() {
        if (isServiceNull()) {
            return null;
        }

        return BaseChipService.serviceInstance.getConfiguration();
    }

    public static ChipProfileModel getChipProfile(Side side) {
        // A null side returns null without reaching the service.
        if (side == null || isServiceNull()) {
            return null;
        }

        return BaseChipService.serviceInstance.getProfileModel(side);
    }

    public static ChipProfileModel getChipProfileByName(String name) {
        if (isServiceNull()) {
            return null;
        }

        // The name argument is passed on as the key for the service's address-based lookup.
        return BaseChipService.serviceInstance.getProfileModelByAddress(name);
    }

    public static boolean isSideConnected(Side side) {
        if (isServiceNull()) {
            return false;
        }

        return BaseChipService.serviceInstance.isSideAvailable(side);
    }

    public static boolean isLeftConnected() {
        if (isServiceNull()) {
            return false;
        }

        return BaseChipService.serviceInstance.isLeftAvailable();
    }

    public static void stopScanning() {
        if (isServiceNull()) {
            return;
        }

        ToastUtil.logInfo("调用了otherOperationNeedStopScan--------------");

        // setScanning is called only when the service reports a scan in progress.
        if (BaseChipService.serviceInstance.scanning) {
            BaseChipService.serviceInstance.setScanning(false, null);
        }

        // Queued main-thread messages with this what code are removed whether or not a scan was
        // running.
        MainHandler.get().removeMessages(352392449);
    }

    public static void disconnectSide(Side side) {
        if (isServiceNull()) {
            return;
        }

        BaseChipService.serviceInstance.clearBondTable(side);
    }

    public static void disconnectDevice(String address) {
        if (isServiceNull()) {
            return;
        }

        BaseChipService.serviceInstance.removeDevice(address);
    }

    public static boolean isRightConnected() {
        if (isServiceNull()) {
            return false;
        }

        return BaseChipService.serviceInstance.isRightAvailable();
    }

    public synchronized static void shutdownService() {
        if (isServiceNull()) {
            return;
        }

        // Stops the service before clearing the static reference; being a synchronized static
        // method, two concurrent shutdown calls cannot both pass the null check.
        BaseChipService.serviceInstance.stopSelf();
        BaseChipService.serviceInstance = null;
    }

    public static boolean setMuted(boolean mute) {
        if (isServiceNull()) {
            return false;
        }

        // The mute flag is handed unchanged to setBluetoothEnabled, and its result is returned.
        return BaseChipService.serviceInstance.setBluetoothEnabled(mute);
    }

    public static ChipProfileModel getChipProfileModel(Side side) {
        // Same result as getChipProfile, including null for a null side or an absent service.
        return getChipProfile(side);
    }
}
