package com.quarivik;

/**
 * The list of peripherals connected to the iOS device on which the SDK is
 * running.
 */
public class iOSConnectedDeviceList implements AutoCloseable
{
    /**
     * Returned by ProductManager.iOSGetConnectedDevices. When getCount() is 0, getItem has no
     * valid index.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the number of items in the list.
     */
    public native int getCount();
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native iOSConnectedDevice getItem(int index);
    private iOSConnectedDeviceList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
