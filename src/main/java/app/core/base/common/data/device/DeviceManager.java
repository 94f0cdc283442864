package app.core.base.common.data.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import app.bluetooth.BluetoothHelper;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.service.BaseChipService;

/**
 * The device layer as the screens see it. Everything but the busy state is done by
 * BluetoothHelper; isBusy means a scan or connection is running.
 */
public class DeviceManager {

    public static ChipProfileModel getModel(ChipProfileModel.Side side) {
        return BluetoothHelper.getChipProfile(side);
    }

    public static ChipProfileModel.Side getSide(BluetoothDevice device) {
        return BluetoothHelper.sideOfDevice(device);
    }

    public static ChipProfileModel.Side getSideByDevice(BluetoothDevice device) {
        return BluetoothHelper.sideOfDevice(device);
    }

    public static ChipProfileModel.Side getSideByAddress(String address) {
        return BluetoothHelper.sideOfAddress(address);
    }

    public static boolean isLeftConnected() {
        return BluetoothHelper.isLeftConnected();
    }

    public static boolean isFirstDeviceConnected() {
        return isLeftConnected();
    }

    public static boolean isRightConnected() {
        return BluetoothHelper.isRightConnected();
    }

    public static boolean isSecondDeviceConnected() {
        return isRightConnected();
    }

    public static boolean isConnected(ChipProfileModel.Side side) {
        return BluetoothHelper.isSideConnected(side);
    }

    /**
     * Sets the side's volume; false when the side is not available.
     */
    public static boolean setVolume(ChipProfileModel.Side side, int volume) {
        return BluetoothHelper.isSideReady(side, volume);
    }

    public static void disconnectLeft() {
        BluetoothHelper.startLeftChip();
    }

    public static void disconnectRight() {
        BluetoothHelper.startRightChip();
    }

    /**
     * True when Bluetooth is on; otherwise asks to switch it on (request code 1) and returns
     * false.
     */
    public static boolean checkBluetoothEnabled(Activity activity) {
        return BluetoothHelper.requestBluetoothEnable(activity);
    }

    /**
     * True while the chip service is scanning or connecting.
     */
    public static boolean isBusy() {
        BaseChipService service = BaseChipService.serviceInstance;
        return service != null && (service.scanning || service.connecting);
    }

    public static boolean isOperating() {
        return isBusy();
    }

    public static void onAdapterStateChanged() {
        ToastUtil.logInfo("DeviceManager onAdapterStateChanged, busy:%s", isBusy());
    }
}
