package com.quarivik;

/**
 * This class provides access to a product created from a ProductDefinition
 * object.
 */
public class Product implements AutoCloseable
{
    @Override
    public void close() { this.deInit(); }
    /**
     * Left, right or both ears this product must target.
     */
    public native int getEar();
    /**
     * Memories defined on the product.
     */
    public native ParameterMemoryList getMemories();
    /**
     * Memory defined as system memory in this product.
     */
    public native ParameterMemory getSystemMemory();
    /**
     * Current memory in use in this product.
     */
    public native int getCurrentMemory();
    /**
     * Sets the current memory in use in this product.
     */
    public native void setCurrentMemory(int memory);
    /**
     * The amount of alerts supported by this product.
     */
    public native int getAlertsCount();
    /**
     * The ProductDefinition this product originates from.
     */
    public native ProductDefinition getDefinition();
    /**
     * Plays the programming sound of the product.
     * \param sound [in] The sound type to play.
     */
    public native void playAcousticIndicator(String sound);
    /**
     * Get the battery voltage of the connected device.
     */
    public native double getBatteryAverageVoltage();
    /**
     * Get the RMS level of the connected device in dB.
     */
    public native double getRMSLevel();
    /**
     * Get the clipping state of the connected device.
     */
    public native boolean isClippingIndicator();
    /**
     * Get the sampling rate from the connected device.
     */
    public native int getSampleRate();
    /**
     * Resets the data log of the specified type in the connected device.
     * \param logType [in] The `LogType` to reset.
     */
    public native void resetDataLog(LogType logType);
    /**
     * Waits for the device to reboot and then initializes it.
     */
    public native boolean initializeDevice(CommunicationAdaptor adaptor);
    /**
     * Reads the Ark identifier from the connected device.
     */
    public native int readArdId();
    /**
     * Configures the connected device for use.
     */
    public native void configureDevice();
    /**
     * Resets the connected device. The device must be reinitialized after this
     * operation, typically by calling the initializeDevice method.
     */
    public native void resetDevice();
    /**
     * Gets the MAC address of the connected device.
     */
    public native String getDeviceMACAddress();
    /**
     * True to indicate that the connected device has been muted; false
     * otherwise.
     */
    public native boolean isMuted();
    /**
     * Mutes or unmutes the connected device.
     * \param muteState [in] Enable or disable Muting
     */
    public native void muteDevice(boolean muteState);
    /**
     * True if the connected device has been rebooted since it was last
     * initialized.
     */
    public native boolean isRebooted();
    /**
     * Stops writing parameters to the currently connected device.
     */
    public native void closeDevice();
    /**
     * Writes all parameter settings to the connected device. Do not use this
     * method when parameters are locked.
     * \param memory [in] The first memory section to write.
     */
    public native void writeParameters(ParameterSpace memory);
    /**
     * Reloads internal product parameters using values from connected device.
     */
    public native void refreshParameters();
    /**
     * Reads all parameter settings from the connected device. Do not use this
     * method when parameters are locked.
     * \param memory [in] The first memory section to read.
     */
    public native void readParameters(ParameterSpace memory);
    /**
     * Returns a transducer model supported by the product.
     * \param port [in] The port on which the transducer model is connected.
     */
    public native TransducerModel getDefaultTransducerModel(TransducerPort port);
    /**
     * Returns the transducer model currently assigned to the specified port.
     * \param port [in] The port for which to return the transducer model.
     */
    public native TransducerModel getTransducerModel(TransducerPort port);
    /**
     * Sets the transducer model for the specified port.
     * \param port [in] Defines the physical transducer port for which the
     * Transducer Model is set.
     * \param newTransducerModel [in] The transducer model to apply to the port.
     * Must not be null.
     */
    public native void setTransducerModel(TransducerPort port, TransducerModel newTransducerModel);
    /**
     * Sets the transducer model for the specified port.
     * \param port [in] Defines the physical transducer port for which the
     * Transducer Model is set.
     * \param modelType [in] Indicates the type of model that is being defined.
     * \param pointCount [in] Defines the number of pairs of data the arrays
     * frequencies and otherProperty contain.
     * \param frequencies [in] Defines an array containing the frequency values
     * of each point in the model.
     * \param otherProperty [in] Defines an array of doubles containing the 2nd
     * value of each point in the model. Must have the same length as
     * `frequencies`.
     */
    public native void setTransducerModelData(TransducerPort port, TransducerModelType modelType, int pointCount, double[] frequencies, double[] otherProperty);
    /**
     * Writes a byte array to the manufacturer data area.
     */
    public native void writeManufacturerData(int offset, int length, byte[] data);
    /**
     * Reads a section of the manufacturer data area.
     */
    public native void readManufacturerData(int offset, int length, byte[] data);
    /**
     * Returns the hashes that uniquely identify the voice alerts stored in a
     * memory section on the connected device.
     */
    public native void readVoiceAlertHashes(int memory, byte[] outHashes);
    /**
     * Returns the amount of memory dedicated to the storage of Voice Alerts as
     * allocated on the connected device (bytes).
     */
    public native int readVoiceAlertsTotalMemory();
    /**
     * Returns how much of the Voice Alert memory section is occupied by data
     * on the connected device (bytes).
     */
    public native int readVoiceAlertsUsedMemory();
    /**
     * Writes a voice alert to the connected device at a specified index.
     */
    public native void writeVoiceAlert(int index, byte[] data);
    /**
     * Writes a voice alert to the connected device at a specified index. This
     * operation is started asynchronously.
     */
    public native AsyncResult beginWriteVoiceAlert(int index, byte[] data);
    /**
     * Writes all parameter settings to the connected device. Do not use this
     * method when parameters are locked.
     * \param memory [in] The first memory section to write.
     */
    public native AsyncResult beginWriteParameters(ParameterSpace memory);
    /**
     * Writes a byte array to the manufacturer data area.
     */
    public native AsyncResult beginWriteManufacturerData(int offset, int length, byte[] data);
    /**
     * Reads a section of the manufacturer data area.
     */
    public native AsyncResult beginReadManufacturerData(int offset, int length);
    /**
     * Ends a previous asynchronous manufacturer data read operation.
     * \param data [inout] The array into which manufacturer data will be
     * stored upon completion of this operation. Must not be null.
     */
    public native void endReadManufacturerData(AsyncResult result, int offset, byte[] data);
    /**
     * Returns the hashes that uniquely identify the voice alerts stored in a
     * memory section on the connected device.
     */
    public native AsyncResult beginReadVoiceAlertHashes(int memory);
    /**
     * Ends a previous asynchronous Voice Alert hashes read operation.
     * \param result [in] The AsyncResult that holds progress information and
     * completion state for this operation.
     * \param memory [in] Identifies the memory section on the connected device
     * for which to obtain Voice Alert hashes.
     * \param hashResults [out] The array of bytes into which to write hash data
     * must not be null.
     */
    public native void endReadVoiceAlertHashes(AsyncResult result, int memory, byte[] hashResults);
    /**
     * Returns the amount of memory dedicated to the storage of Voice Alerts as
     * allocated on the connected device (bytes).
     */
    public native AsyncResult beginReadVoiceAlertsTotalMemory();
    /**
     * Ends a previous asynchronous total voice alerts memory read operation.
     * \param result [in] The AsyncResult that holds progress information and
     * completion state for this operation.
     */
    public native int endReadVoiceAlertsTotalMemory(AsyncResult result);
    /**
     * Returns how much of the Voice Alert memory section is occupied by data
     * on the connected device (bytes).
     */
    public native AsyncResult beginReadVoiceAlertsUsedMemory();
    /**
     * Ends a previous asynchronous used voice alerts memory read operation.
     * \param result [in] The AsyncResult that holds progress information and
     * completion state for this operation.
     */
    public native int endReadVoiceAlertsUsedMemory(AsyncResult result);
    /**
     * Reads all parameter settings from the connected device. Do not use this
     * method when parameters are locked.
     * \param memory [in] The first memory section to read.
     */
    public native AsyncResult beginReadParameters(ParameterSpace memory);
    /**
     * Initiates an asynchronous device initialization. Waits for the device to
     * reboot and then initializes it.
     */
    public native AsyncResult beginInitializeDevice(CommunicationAdaptor adaptor);
    /**
     * Ends a previous asynchronous device initialization.
     */
    public native boolean endInitializeDevice(AsyncResult result);
    /**
     * Initiates an asynchronous device reset. The device must be initialized
     * after this operation.
     */
    public native AsyncResult beginResetDevice();
    /**
     * Initiates an asynchronous Chirp Tool sequence.
     */
    public native AsyncResult beginRunChirpTool();
    /**
     * Gets the status of the Chirp Tool sequence.
     */
    public native ChirpToolStatusType getChirpToolStatus();
    /**
     * Gets the impulse response of the Chirp Tool measurement.
     */
    public native ChirpToolResultList getChirpToolImpulseResponse();
    /**
     * Gets the frequency response of the Chirp Tool measurement.
     */
    public native ChirpToolResultList getChirpToolFrequencyResponse();
    /**
     * Initiates an asynchronous mute of the connected device.
     */
    public native AsyncResult beginMuteDevice(boolean muteState);
    /**
     * Initiates an asynchronous configuration of the connected device.
     */
    public native AsyncResult beginConfigureDevice();
    /**
     * Initiates an asynchronous shut down of the connected device. The device
     * must be restarted after this operation.
     */
    public native AsyncResult beginCloseDevice();
    /**
     * The list of graphs defined in this product.
     */
    public native GraphDefinitionList getGraphs();
    /**
     * The live displays defined in this product.
     */
    public native LiveDisplayList getLiveDisplays();
    /**
     * The type of external signal used for matching this product with
     * incoming sound.
     */
    public native InputSignalType getInputSignal();
    /**
     * Selects the type of external signal used for matching this Product with
     * incoming sound.
     */
    public native void setInputSignal(InputSignalType inputSignal);
    /**
     * Initiates the asynchronous generation of a data log of the specified
     * type.
     * \param logType [in] Indicates the type of data log to generate. Must not
     * be null.
     */
    public native AsyncResult beginGenerateLog(LogType logType);
    /**
     * Ends a previous asynchronous operation for generating a device log.
     * \param result [in] The object containing progression information and
     * completion status about this asynchronous operation.
     */
    public native String endGenerateLog(AsyncResult result);
    /**
     * Generates and returns a data log of the specified type.
     * \param logType [in] Indicates the type of data log to generate. Must not
     * be null.
     */
    public native String generateLog(LogType logType);
    /**
     * Private; created by ProductDefinition.createProduct. The lists, models and definitions its
     * getters return each have their own close(), and this close() calls only deInit.
     */
    private Product(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
