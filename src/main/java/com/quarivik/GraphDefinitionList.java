package com.quarivik;

/**
 * This class provides access to a list of GraphDefinition objects provided by
 * the Product class.
 */
public class GraphDefinitionList implements AutoCloseable
{
    /**
     * Call containsId before getById, so an absent id is caught without relying on how getById
     * handles it. When getCount() is 0, getItem has no valid index.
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
    public native boolean containsId(GraphId id);
    /**
     * Returns the item associated with the specified identifier.
     * \param id [in] The identifier of the item to return.
     */
    public native GraphDefinition getById(GraphId id);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native GraphDefinition getItem(int index);
    private GraphDefinitionList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
