package com.quarivik;

/**
 * List of live displays.
 */
public class LiveDisplayList implements AutoCloseable
{
    /**
     * Items are keyed by LiveDisplayType. Call containsId before getById so a missing type is
     * caught first. When getCount() is 0, getItem has no valid index.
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
    public native boolean containsId(LiveDisplayType id);
    /**
     * Returns the item associated with the specified identifier.
     * \param id [in] The identifier of the item to return.
     */
    public native LiveDisplay getById(LiveDisplayType id);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native LiveDisplay getItem(int index);
    private LiveDisplayList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
