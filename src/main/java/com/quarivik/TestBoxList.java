package com.quarivik;

/**
 * List of test boxes.
 */
public class TestBoxList implements AutoCloseable
{
    /**
     * Returned by Manufacturing.getTestBoxList and keyed by String id. Call containsId before
     * getById so a missing id is caught first. When getCount() is 0, getItem has no valid index.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the number of items in the list.
     */
    public native int getCount();
    /**
     * Determines if the list contains an item with the specified identifier.
     * \param id [in] The identifier to check.
     */
    public native boolean containsId(String id);
    /**
     * Returns the item associated with the specified identifier.
     * \param id [in] The identifier of the item to return.
     */
    public native TestBox getById(String id);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native TestBox getItem(int index);
    private TestBoxList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
