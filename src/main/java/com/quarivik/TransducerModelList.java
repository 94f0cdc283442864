package com.quarivik;

/**
 * List of transducer models described by the current library.
 */
public class TransducerModelList implements AutoCloseable
{
    /**
     * An item is found only by id and type together, so the same id with another type is a
     * different lookup. Call contains before getByIdAndType so a missing pair is caught first.
     * When getCount() is 0, getItem has no valid index.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the number of items in the list.
     */
    public native int getCount();
    /**
     * Determines if a Transducer Model corresponding to a string id and a type
     * is in the list.
     * \param id [in] The id of the item to check. Must not be null.
     * \param type [in] The type of the item to check. Must not be null.
     */
    public native boolean contains(String id, TransducerModelType type);
    /**
     * Returns the item associated with the specified identifier.
     * \param id [in] The id of the item to return. Must not be null.
     * \param type [in] The type of the item to return. Must not be null.
     */
    public native TransducerModel getByIdAndType(String id, TransducerModelType type);
    /**
     * Return the item at the specified index.
     * \param index [in] The index of item to return.
     */
    public native TransducerModel getItem(int index);
    private TransducerModelList(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
