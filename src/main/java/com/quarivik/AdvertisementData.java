package com.quarivik;

/**
 * Passes the advertisement data of a peripheral via a BLE connection.
 */
public class AdvertisementData implements AutoCloseable
{
    /**
     * close() is the only caller of the private deInit, so try-with-resources releases each
     * scanned entry.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique BLE device identifier for the peripheral.
     */
    public native String getId();
    /**
     * Name of the peripheral.
     */
    public native String getName();
    /**
     * Raw manufacturing data from the peripheral.
     */
    public native String getManufacturingData();
    /**
     * Private, so only native methods such as ScanList.getItem hand these out.
     */
    private AdvertisementData(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
