package com.quarivik;

/**
 * This class provides access to a transducer model.
 */
public class TransducerModel implements AutoCloseable
{
    /**
     * ardId takes length apart from the non-null array; with length 2 the array must hold at least
     * 2 ids. getArdIdLength gives the count held. getData returns a FreqPointList that needs its
     * own close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier of the transducer model.
     */
    public native String getId();
    /**
     * Type of the transducer model.
     */
    public native TransducerModelType getType();
    /**
     * Passes the list of Ark identifiers associated with this transducer model.
     * \param ardId [in] An array of unique Ark identifiers. Must not be null.
     * \param length [in] The amount of items in `ardId`.
     */
    public native void ardId(int length, int[] ardId);
    /**
     * Gets the number of Ark identifiers associated with this transducer model.
     */
    public native int getArdIdLength();
    /**
     * Contains the values stored in this transducer model. The content
     * represent frequency values and the second property varies depending on
     * the type of transducer model.
     */
    public native FreqPointList getData();
    /**
     * Private; obtained from TransducerModelList or Product.getTransducerModel.
     */
    private TransducerModel(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
