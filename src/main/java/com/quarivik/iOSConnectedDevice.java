package com.quarivik;

/**
 * Represents a peripheral connected to the iOS device.
 */
public class iOSConnectedDevice implements AutoCloseable
{
    /**
     * Private construction; items come from iOSConnectedDeviceList.getItem, and each needs its own
     * close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier of the connected device.
     */
    public native String getId();
    /**
     * Friendly name of the connected device.
     */
    public native String getName();
    private iOSConnectedDevice(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
