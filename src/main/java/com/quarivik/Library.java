package com.quarivik;

/**
 * Represents a library of hearing technology knowledge.
 */
public class Library implements AutoCloseable
{
    /**
     * An encrypted library must get its key through unlockLibrary before it can write parameters;
     * isHasKey tells whether a key applies. The lists returned by getProducts and
     * getTransducerModels are separate objects to close.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * The unique identifier of the library.
     */
    public native int getLibraryId();
    /**
     * Unlocks functionality associated with an encrypted library. This library
     * will then be able to perform tasks like writing parameters to ARK.
     * \param key [in] Security key necessary for accessing encrypted libraries.
     * Must not be null.
     */
    public native void unlockLibrary(String key);
    /**
     * List of all product definitions described by the current library.
     */
    public native ProductDefinitionList getProducts();
    /**
     * List of all transducer models described by the current library.
     */
    public native TransducerModelList getTransducerModels();
    /**
     * A human-readable description of the library.
     */
    public native String getDescription();
    /**
     * True if the library has an associated security key; false otherwise.
     */
    public native boolean isHasKey();
    /**
     * The name of the platform this library was built for.
     */
    public native String getPlatformName();
    /**
     * Private; obtained from ProductManager.loadLibraryFromFile.
     */
    private Library(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
