package com.quarivik;

/**
 * This class provides access to a list of ProductDefinition objects described
 * by the current Library object.
 */
public class ProductDefinitionList implements AutoCloseable
{
    /**
     * Items are keyed by int id. Call containsId before getById so a missing id is caught first.
     * When getCount() is 0, getItem has no valid index.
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
    public native boolean containsId(int id);
    /**
     * Returns the item associated with the specified identifier.
     * \param id [in] The identifier of the item to return.
     */
    public native ProductDefinition getById(int id);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native ProductDefinition getItem(int index);
    private ProductDefinitionList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
