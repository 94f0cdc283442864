/*
 * Holds at most one receiver: register builds it and registers it on the activity for three
 * Bluetooth actions, and unregister removes it and clears the field so register can run again.
 * Bond changes are logged with old and new state, the other actions with the device address only.
 */
package lib.android.base.core.utils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.resources.util.ToastUtil;

/**
 * Listens, for an activity's lifetime, to the system's Bluetooth link and bond broadcasts and
 * logs them. register and unregister are to be called from onCreate and onDestroy.
 */
public class BleEventRegistrar {

    private BroadcastReceiver receiver;

    public void register(Activity activity) {
        // A second register before unregister does nothing, so this instance never registers its
        // receiver twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing device extra logs null as the address.
                String address = device == null ? null : device.getAddress();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing state extra is logged as -1.
                    ToastUtil.logInfo("bond state of %s: %d -> %d", address,
                            intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1),
                            intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                } else {
                    ToastUtil.logInfo("%s: %s", intent.getAction(), address);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        activity.registerReceiver(receiver, filter);
    }

    public void unregister(Activity activity) {
        // Unregister without a prior register, or a second time, returns before reaching
        // unregisterReceiver.
        if (receiver == null) {
            return;
        }
        activity.unregisterReceiver(receiver);
        receiver = null;
    }
}
