package com.quarivik;

/**
 * This class defines the characteristics of a hearing aid product model.
 */
public class ProductDefinition implements AutoCloseable
{
    /**
     * createProduct returns a Product that needs its own close(). updateDevice and
     * beginUpdateDevice write firmware and reset the device, so a Product on that device must be
     * initialized again afterwards. getDeviceCompatibility tells whether this definition may be
     * updated on a given device. isHasUpdate, getUpdateFirmwareId and getUpdateFirmwareVersion
     * describe what would be written. endUpdateDevice takes the AsyncResult from beginUpdateDevice
     * and returns the status as a String. The MFi calls pass data together with a separate
     * dataLength.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier of the library associated with this product.
     */
    public native int getLibraryId();
    /**
     * Unique identifier of this product.
     */
    public native int getProductId();
    /**
     * Gets the number of memories.
     */
    public native int getNumberOfMemories();
    /**
     * Gets the length of the manufacturer data area.
     */
    public native int getManufacturerDataAreaLength();
    /**
     * A human-readable description of the product model.
     */
    public native String getDescription();
    /**
     * Creates a Product object that implements the current product definition.
     */
    public native Product createProduct();
    /**
     * Obtains a value that indicates whether this product definition may be
     * updated on the connected device.
     * \param communicationInterface [in] The connected device that contains
     * the product to be updated.
     */
    public native DeviceCompatibility getDeviceCompatibility(CommunicationAdaptor communicationInterface);
    /**
     * Writes an updated version of the firmware onto the connected device
     * (implies a device reset).
     * \param communicationInterface [in] The CommunicationAdaptor on which to
     * write the updated product definition. Must not be null.
     */
    public native String updateDevice(CommunicationAdaptor communicationInterface);
    /**
     * Writes an updated version of the firmware onto the connected device
     * (implies a device reset). This operation is started asynchronously.
     * \param communicationInterface [in] The CommunicationAdaptor on which to
     * write the updated product definition. Must not be null.
     */
    public native AsyncResult beginUpdateDevice(CommunicationAdaptor communicationInterface);
    /**
     * Finishes an asynchronous `Update` operation by returning the update
     * status.
     * \param result [in] The value returned from a previous call to the
     * beginUpdateDevice method. Must not be null.
     */
    public native String endUpdateDevice(AsyncResult result);
    /**
     * True if a hearing aid update is available; false otherwise.
     */
    public native boolean isHasUpdate();
    /**
     * Name of the firmware that could be updated to the hearing aid via a call
     * to the updateDevice or beginUpdateDevice method.
     */
    public native String getUpdateFirmwareId();
    /**
     * Version of the firmware that could be written onto the hearing aid via a
     * call to the updateDevice or beginUpdateDevice method.
     */
    public native String getUpdateFirmwareVersion();
    /**
     * Sets the information received from Apple MFi product on the connected
     * device.
     * \param communicationInterface [in] The CommunicationAdaptor on which to
     * write MFi Info. Must not be null.
     */
    public native String updateMFiInfoOnDevice(String data, int dataLength, CommunicationAdaptor communicationInterface);
    /**
     * Sets the information received from Apple MFi product on the connected
     * device. This operation is started asynchronously.
     * \param communicationInterface [in] The CommunicationAdaptor on which to
     * write MFi Info. Must not be null.
     */
    public native AsyncResult beginUpdateMFiInfoOnDevice(String data, int dataLength, CommunicationAdaptor communicationInterface);
    /**
     * Private; obtained from ProductDefinitionList or Product.getDefinition.
     */
    private ProductDefinition(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
