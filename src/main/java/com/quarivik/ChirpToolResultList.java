package com.quarivik;

/**
 * List of Chirp Tool result values.
 */
public class ChirpToolResultList implements AutoCloseable
{
    /**
     * Product.getChirpToolImpulseResponse and getChirpToolFrequencyResponse each return one of
     * these, and each needs its own close().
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
    public native double getItem(int index);
    private ChirpToolResultList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
