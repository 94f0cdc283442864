package com.quarivik;

/**
 * This class provides information on a connected device obtained from a call
 * to the detectDevice method of the CommunicationAdaptor.
 */
public class DeviceInfo implements AutoCloseable
{
    /**
     * The getters mean something only while isIsValid returns true. While isParameterLockState is
     * true, Product.readParameters and writeParameters are not to be used;
     * CommunicationAdaptor.unlockParameterAccess takes the four-part key. The radio version
     * strings describe the Bluetooth module. getFirmwareId and getFirmwareVersion describe the
     * device firmware.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * True to indicate that this instance contains valid connected device
     * information; false otherwise.
     */
    public native boolean isIsValid();
    /**
     * Unique identifier of the library associated with the connected device.
     */
    public native int getLibraryId();
    /**
     * Hardware identifier of the connected device.
     */
    public native int getChipId();
    /**
     * Hardware version of the connected device.
     */
    public native int getChipVersion();
    /**
     * Unique identifier of the product definition that describes the
     * connected device.
     */
    public native int getProductId();
    /**
     * Serial identifier for the connected device.
     */
    public native int getSerialId();
    /**
     * Identifier of the hybrid header plugged into the device.
     */
    public native int getHybridId();
    /**
     * Revision of the hybrid header plugged into the device.
     */
    public native int getHybridRevision();
    /**
     * Serial number of the hybrid header plugged into the device.
     */
    public native int getHybridSerial();
    /**
     * Identifier of the firmware loaded on the connected device, as reported
     * by the firmware itself.
     */
    public native String getFirmwareId();
    /**
     * Version of the firmware loaded on the connected device, as reported by
     * the firmware itself.
     */
    public native String getFirmwareVersion();
    /**
     * True to indicate that the connected device has its parameters locked;
     * false otherwise.
     */
    public native boolean isParameterLockState();
    /**
     * Version of the Bootloader running on the Bluetooth module of the
     * connected device.
     */
    public native String getRadioBootloaderVersion();
    /**
     * Version of the Softdevice running on the Bluetooth module of the
     * connected device.
     */
    public native String getRadioSoftDeviceVersion();
    /**
     * Version of the Application running on the Bluetooth module of the
     * connected device.
     */
    public native String getRadioApplicationVersion();
    /**
     * Private; objects come from CommunicationAdaptor.detectDevice or endDetectDevice.
     */
    private DeviceInfo(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
