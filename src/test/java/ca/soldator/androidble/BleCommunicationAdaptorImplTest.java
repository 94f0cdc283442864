/*
 * Drives BleCommunicationAdaptorImpl against Robolectric's Bluetooth shadows, with no real radio.
 * Each test builds an adaptor for a test aid and calls Connect. It waits for the shadow device to
 * hold a GATT client, then plays the aid's side by changing the shadow's connection state or by
 * calling the GATT callback directly. The first test serves the aid's GATT table, connects, and
 * feeds zero-delimited COBS frames with a CRC-32C trailer into RECV2 notifications, which it reads
 * back through Receive2. The second test only fails the connection and reads the dialog the app
 * raises.
 */
package ca.soldator.androidble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.tab.Ears;
import cn.sellavia.app.android.ui.tab.TabActivity;

import ca.soldator.util.COBS;
import ca.soldator.util.CRC32C;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.aids.Aids;

/** The native transport's GATT link to an aid: V2 frames received on RECV2, and a connect refused with status 133. */
@RunWith(RobolectricTestRunner.class)
public class BleCommunicationAdaptorImplTest {
    /**
     * Format pattern for the aid's 128-bit UUIDs. The %s takes a two-character suffix, so every
     * service and characteristic here differs from the others only in that position.
     */
    private static final String BASE = "4f85a0%s-8262-11e5-84a0-0002a5d5c51b";
    /**
     * RECV2 is the characteristic with suffix 0b, the last of the ten that serve() creates.
     * notifyRecv2 looks it up under the service with suffix 01.
     */
    private static final UUID RECV2 = UUID.fromString(String.format(BASE, "0b"));

    /** An adaptor for the aid, made as BleManagerImpl.CreateDevice makes it, with the delegate the native side registers. */
    private static BleCommunicationAdaptorImpl adaptor(Aids.Aid aid) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address);
        BleCommunicationAdaptorImpl link = new BleCommunicationAdaptorImpl(RuntimeEnvironment.getApplication(), device, 0, new byte[0]);
        link.RegisterDelegate(new BleCommunicationAdaptorDelegateImpl(0, 0, 0));
        return link;
    }

    /** Connect(), then the GATT client it opened. */
    private static BluetoothGatt connect(BleCommunicationAdaptorImpl link, Aids.Aid aid) {
        link.Connect();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address);
        // Polls up to 100 times, settling 100 ms each time, until Connect has opened a GATT client
        // on the shadow device. If none appears within those 10 s, get(0) below throws and the
        // test fails there.
        for (int i = 0; i < 100 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) AppRun.settle(100);
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /** The aid's GATT table: the hearing-aid service (a002..a00b) and the battery service. */
    private static void serve(BluetoothGatt gatt) {
        // The hearing-aid service uses suffix 01. Its characteristics 02 to 0b are each both
        // notifiable and writable without response.
        BluetoothGattService aid = new BluetoothGattService(UUID.fromString(String.format(BASE, "01")), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : new String[]{"02", "03", "04", "05", "06", "07", "08", "09", "0a", "0b"}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(String.format(BASE, c)),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
            // 0x2902 is the standard Client Characteristic Configuration descriptor, which a
            // client writes to turn notifications on, so each characteristic carries one.
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            aid.addCharacteristic(ch);
        }
        // 0x180F and 0x2A19 are the standard Battery Service and its readable Battery Level
        // characteristic.
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0));
        // Services added as discoverable are what the shadow GATT offers to service discovery, so
        // they are registered here before the connection is simulated.
        shadowOf(gatt).addDiscoverableService(aid);
        shadowOf(gatt).addDiscoverableService(battery);
    }

    /** The aid notifies RECV2 with these bytes. */
    private static void notifyRecv2(BluetoothGatt gatt, byte[] bytes) {
        // getService returns null unless serve() has run on this gatt, so a notification sent
        // before serving ends in a NullPointerException.
        BluetoothGattCharacteristic recv2 = gatt.getService(UUID.fromString(String.format(BASE, "01"))).getCharacteristic(RECV2);
        recv2.setValue(bytes);
        // Calling the registered callback directly is how the notification reaches the adaptor.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, recv2);
    }

    @Test
    public void aV2FrameIsReceivedAndACorruptedOneRefused() {
        Ears.home("13800000941"); // the app runs: ChipService has set up the native transport
        Aids.Aid aid = Aids.left();
        BleCommunicationAdaptorImpl link = adaptor(aid);
        BluetoothGatt gatt = connect(link, aid);
        serve(gatt);
        // Reports the connection as succeeded and established. The adaptor reaches CONNECTED
        // asynchronously, hence the poll of up to 10 s that follows.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        for (int i = 0; i < 100 && link.GetState() != BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED; i++) AppRun.settle(100);
        assertEquals(BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED, link.GetState());
        // V2 support is required here, since every read below goes through Receive2.
        assertTrue(link.SupportV2());

        // The payload holds zeros on purpose, so COBS has to replace them. The 10 bytes plus 4
        // CRC-32C bytes make 14, which COBS encodes to 15 with one leading code byte.
        byte[] data = {0x12, 0x00, 0x34, 0x00, 0x00, 0x56, 0x78, 0x00, (byte) 0x9a, 0x01};
        byte[] cobs = COBS.encode(CRC32C.concat(data, CRC32C.crc32c_bytes(data)));
        byte[] frame = new byte[cobs.length + 2]; // framed by zeros, as the aid sends it
        // Copying at offset 1 leaves the first and last bytes zero as delimiters around the 15
        // encoded bytes, so the frame is 17 bytes long.
        System.arraycopy(cobs, 0, frame, 1, cobs.length);
        notifyRecv2(gatt, Arrays.copyOfRange(frame, 0, 7)); // in two notifications
        // Bytes 0 to 6 arrive first, then 7 to 16, so the adaptor has to keep the partial frame
        // until the closing zero arrives.
        notifyRecv2(gatt, Arrays.copyOfRange(frame, 7, frame.length));
        // The CRC matches, so the result carries the 10 payload bytes with the 4 CRC bytes
        // removed.
        BleResult got = link.Receive2();
        assertEquals(BleResult.BleResultEnum.BLE_RESULT_READ_DONE, got.result);
        assertArrayEquals(data, got.data);

        frame[5] ^= 0x10; // one byte changed on the way
        // Index 5 lies inside the encoded body, so the change alters either a data byte or a code
        // byte, and the decode or the CRC check no longer agrees.
        notifyRecv2(gatt, frame);
        got = link.Receive2();
        assertEquals(BleResult.BleResultEnum.BLE_RESULT_ERROR, got.result);
        assertEquals("Receive2 - bad received frame", got.description);

        // Two payload bytes plus 4 CRC bytes give 6, which encode to 7.
        byte[] second = {0x01, 0x02};
        byte[] cobs2 = COBS.encode(CRC32C.concat(second, CRC32C.crc32c_bytes(second)));
        byte[] two = new byte[cobs.length + cobs2.length + 3]; // two frames before Receive2 reads one
        System.arraycopy(cobs, 0, two, 1, cobs.length);
        // Layout: a zero, the first frame's 15 bytes, one shared zero, the second frame's 7 bytes
        // and a closing zero, 25 bytes in all. The middle zero both ends the first frame and
        // starts the second.
        System.arraycopy(cobs2, 0, two, cobs.length + 2, cobs2.length);
        notifyRecv2(gatt, two);
        // Receive2 hands back one frame per call in arrival order, so the first call gives the
        // 10-byte payload and the second gives the 2-byte one.
        assertArrayEquals(data, link.Receive2().data);
        assertArrayEquals(second, link.Receive2().data);
    }

    @Test
    public void aConnectRefusedWithStatus133IsExplained() {
        TabActivity tab = Ears.home("13800000942");
        Aids.Aid aid = Aids.right();
        connect(adaptor(aid), aid);
        // The connection fails with status 133 and the device is reported disconnected. No GATT
        // table is served, since the link never connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aid.address)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // Gives the app 1.5 s to turn the failure into a dialog.
        AppRun.settle(1500);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder shown = new StringBuilder();
        // All texts are joined with '|', so if the expected string is missing, the assertion
        // message shows everything the dialog held.
        for (String t : texts(dialog.getWindow().getDecorView())) shown.append(t).append('|');
        assertTrue(shown.toString(), shown.toString().contains(tab.getString(R.string.connect_error_133)));
    }

    /**
     * Collects the text of every TextView under view, depth first, each parent before its
     * children. Buttons and other TextView subclasses count too.
     */
    private static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
    }
}
