package com.quarivik;

/**
 * List of double values associated with index.
 */
public class IndexedList implements AutoCloseable
{
    /**
     * Values come from Parameter.getListValues. When getCount() is 0, getItem has no valid index.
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
    private IndexedList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
