package com.quarivik;

/**
 * Represents a list of product parameters. The ParameterList object is owned
 * by the Product it came from and therefore its content should not be
 * modified.
 */
public class ParameterList implements AutoCloseable
{
    /**
     * Returned by ParameterMemory.getParameters, Graph.getGraphSettings and TestBox.getSettings.
     * Call containsId before getById so a missing id is caught before lookup. When getCount() is
     * 0, getItem has no valid index.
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
    public native Parameter getById(String id);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native Parameter getItem(int index);
    private ParameterList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
