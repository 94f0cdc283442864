/*
 * One Bluetooth scan hit holding the device, signal strength, raw scan bytes, name and status
 * flags. Equality and hashing look only at the device, so repeated hits for the same device count
 * as equal. Only device, rssi and scanResult go through the Parcel, so status, scanAgain and name
 * come back as 0, false and null after a round trip.
 */
package cn.sellavia.app.android.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MdlScanNewDevice implements Parcelable {
    /**
     * rssi holds this value until a constructor supplies a reading; the (device, status)
     * constructor and the empty one keep it at -200.
     */
    public static final int DEFAULT_RSSI_2_SHOW = -200;
    public int status;
    public BluetoothDevice device;
    public int rssi = DEFAULT_RSSI_2_SHOW;
    public byte[] scanResult;
    public boolean scanAgain;

    public String name;

    public MdlScanNewDevice(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    public MdlScanNewDevice(BluetoothDevice device, int rssi, String name) {
        this.device = device;
        this.rssi = rssi;
        this.name = name;
    }

    public MdlScanNewDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanResult = scanRecord;
    }

    public MdlScanNewDevice() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to a MdlScanNewDevice.
        if (o == null || MdlScanNewDevice.class != o.getClass()) return false;

        MdlScanNewDevice device1 = (MdlScanNewDevice) o;

        // Compares devices only; rssi, scanResult, name and status are ignored, so two hits with
        // different signal strength for one device are equal.
        return device != null ? device.equals(device1.device) : device1.device == null;
    }

    @Override
    public int hashCode() {
        // Hashes the device alone, matching equals, and uses 0 for a null device.
        return device != null ? device.hashCode() : 0;
    }


    @Override
    public String toString() {
        // Prints the bytes with Arrays.toString; it omits status, name and scanAgain.
        return "MdlScanNewDevice{" +
                "device=" + device +
                ", rssi=" + rssi +
                ", scanResult=" + Arrays.toString(scanResult) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes device, rssi, then scanResult; the Parcel constructor must read them back in that
        // order.
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.rssi);
        dest.writeByteArray(this.scanResult);
    }

    protected MdlScanNewDevice(Parcel in) {
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.rssi = in.readInt();
        // createByteArray returns null if a null array was written, so scanResult can come back
        // null.
        this.scanResult = in.createByteArray();
    }

    public static final Creator<MdlScanNewDevice> CREATOR = new Creator<MdlScanNewDevice>() {
        @Override
        public MdlScanNewDevice createFromParcel(Parcel source) {
            return new MdlScanNewDevice(source);
        }

        @Override
        public MdlScanNewDevice[] newArray(int size) {
            return new MdlScanNewDevice[size];
        }
    };
}
