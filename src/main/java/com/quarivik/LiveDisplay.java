package com.quarivik;

/**
 * Obtain live readings from the peripheral.
 */
public class LiveDisplay implements AutoCloseable
{
    /**
     * Call start before read and stop when done. read returns the current values as one String.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the live display type.
     */
    public native LiveDisplayType getType();
    /**
     * Gets the name of this item.
     */
    public native String getName();
    /**
     * Starts receiving live data from the peripheral.
     */
    public native void start();
    /**
     * Stops receiving live data from the peripheral.
     */
    public native void stop();
    /**
     * Reads the current values.
     */
    public native String read();
    /**
     * Private; obtained from LiveDisplayList.getItem or getById.
     */
    private LiveDisplay(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
