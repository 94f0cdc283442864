package com.quarivik;

/**
 * Represents a single point in Frequency domain.
 */
public class FreqPoint implements AutoCloseable
{
    /**
     * TestBox.measurePureTone returns one of these, and FreqPointList.getItem returns one per
     * index; each needs its own close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the frequency value.
     */
    public native double getFrequency();
    /**
     * Gets the magnitude in Frequency domain.
     */
    public native double getMagnitude();
    /**
     * Gets the phase in Frequency domain.
     */
    public native double getPhase();
    private FreqPoint(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
