package ca.soldator.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Removes the system pairing of a device. BluetoothDevice.removeBond is hidden, so it is called by
 * reflection.
 */
public class BluetoothBondUtil {

    /**
     * @return true when the platform accepted the request
     */
    public static boolean removeBond(BluetoothDevice device) {
        if (device == null) return false;
        try {
            Method method = device.getClass().getMethod("removeBond");
            Object result = method.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            LogUtil.errLog("removeBond failed: %s", e.toString());
            return false;
        }
    }
}
