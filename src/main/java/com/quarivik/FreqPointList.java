package com.quarivik;

/**
 * List of frequency domain points.
 */
public class FreqPointList implements AutoCloseable
{
    /**
     * When getCount() is 0, getItem has no valid index. Each item returned is a separate wrapper
     * to close.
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
    public native FreqPoint getItem(int index);
    private FreqPointList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
