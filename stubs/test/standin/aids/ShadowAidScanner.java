/*
 * Stands in for the phone's BLE scan (android.bluetooth.le.BluetoothLeScanner) with the simulated
 * hearing aids of Aids in the air: a scan started with a ScanCallback (ChipService.setScanning)
 * hears every aid that is in range and not connected, with its name in the advertisement and on
 * its BluetoothDevice (so later getRemoteDevice(address).getName() knows it too). Results arrive
 * on the main looper while the scan is still running.
 */
package standin.aids;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class ShadowAidScanner extends ShadowBluetoothLeScanner {
    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        for (Aids.Aid aid : Aids.aids()) {
            if (!aid.inRange || aid.state == 2) continue;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address);
            shadowOf(device).setName(aid.name);
            byte[] name = aid.name.getBytes(StandardCharsets.UTF_8);
            byte[] adv = new byte[5 + name.length];
            adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;                       // flags: LE general discoverable
            adv[3] = (byte) (name.length + 1); adv[4] = 0x09;                // complete local name
            System.arraycopy(name, 0, adv, 5, name.length);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), aid.rssi, SystemClock.elapsedRealtimeNanos());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getScanCallbacks().contains(callback)) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            });
        }
    }
}
