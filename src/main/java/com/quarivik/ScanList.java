package com.quarivik;

/**
 * List of scanned Wireless devices.
 */
public class ScanList implements AutoCloseable
{
    /**
     * Returned by ProductManager.endScanForWirelessDevices. Each getItem result is an
     * AdvertisementData to close on its own.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Get the number of items in the list.
     */
    public native int getCount();
    /**
     * Get the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native AdvertisementData getItem(int index);
    private ScanList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
