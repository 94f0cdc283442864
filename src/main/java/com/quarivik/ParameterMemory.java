package com.quarivik;

/**
 * This class provides access to the parameters of an internal memory section
 * on a device.
 */
public class ParameterMemory implements AutoCloseable
{
    /**
     * The ParameterList from getParameters is a separate object with its own close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Get parameters for this memory section.
     */
    public native ParameterList getParameters();
    private ParameterMemory(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
