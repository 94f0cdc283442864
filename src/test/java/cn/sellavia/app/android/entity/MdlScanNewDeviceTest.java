/*
 * Checks MdlScanNewDevice's equality rule and its Parcelable round trip.
 */
package cn.sellavia.app.android.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scan list keeps one row a device: rows of the same aid are equal whatever their signal. */
@RunWith(RobolectricTestRunner.class)
public class MdlScanNewDeviceTest {

    @Test
    public void scansOfOneDeviceCollapseAndSurviveAParcel() {
        BluetoothDevice aid = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Set<MdlScanNewDevice> rows = new LinkedHashSet<>();
        rows.add(new MdlScanNewDevice(aid, -70, "Dion 3(L)"));
        rows.add(new MdlScanNewDevice(aid, -50, "Dion 3(L)"));
        // Equality and hashCode must ignore the signal; otherwise the second scan of the aid would
        // add a second row to the set.
        assertEquals(1, rows.size());

        Parcel parcel = Parcel.obtain();
        MdlScanNewDevice row = new MdlScanNewDevice(aid, -50, new byte[] {1, 2});
        row.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, because writing leaves the position at the end
        // of the data.
        parcel.setDataPosition(0);
        MdlScanNewDevice back = MdlScanNewDevice.CREATOR.createFromParcel(parcel);
        assertNotNull(back.device);
        // The copy must keep its device, equal the original and keep the signal of -50.
        assertEquals(row, back);
        assertEquals(-50, back.rssi);
    }
}
