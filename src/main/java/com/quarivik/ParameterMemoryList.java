package com.quarivik;

/**
 * This class provides access to a list of ParameterMemory objects provided by
 * the Product.
 */
public class ParameterMemoryList implements AutoCloseable
{
    /**
     * Returned by Product.getMemories. When getCount() is 0, getItem has no valid index.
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
    public native ParameterMemory getItem(int index);
    private ParameterMemoryList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
