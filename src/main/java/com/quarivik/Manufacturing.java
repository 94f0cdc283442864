package com.quarivik;

/**
 * The Manufacturing class is responsible for providing the necessary
 * functionalities to operate test boxes and perform hardware validation.
 */
public class Manufacturing implements AutoCloseable
{
    /**
     * initializeDevice must come before any property parameter read or write. setParameterLockKey
     * takes the key in the same four-part form as CommunicationAdaptor.unlockParameterAccess.
     * readLevelDetectors takes its count apart from the array: when getNumberOfLevelDetectors()
     * returns 4, pass length 4 and an array of at least 4 slots. writeManufacturerData also passes
     * offset and length apart from the array.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Sets the key with which the manufacturing library is locked, given in
     * four parts.
     */
    public native void setParameterLockKey(int keyPart1, int keyPart2, int keyPart3, int keyPart4);
    /**
     * Get the number of level detectors.
     */
    public native int getNumberOfLevelDetectors();
    /**
     * Read the level detected by a specific level detector.
     */
    public native double readLevelDetector(TransducerPort port);
    /**
     * Reads several level detector values at once.
     */
    public native void readLevelDetectors(int length, double[] values);
    /**
     * Generates a pure tone through a transducer.
     */
    public native void generateTone(int frequencyInHz, int levelInDbSpl);
    /**
     * Stops the generated tone.
     */
    public native void stopTone();
    /**
     * Selects a product to access its manufacturing capabilities.
     */
    public native void setProduct(Product product);
    /**
     * Writes the data contained in a Byte array to the Voice Alert property
     * memory section.
     */
    public native void writeVoiceAlert(int index, byte[] data);
    /**
     * Initializes the connected device for parameter access. This must be
     * called before any property parameter is read or written.
     */
    public native void initializeDevice(CommunicationAdaptor communicationAdaptor);
    /**
     * Configures the connected device for use.
     */
    public native void configureDevice();
    /**
     * Writes a product serial ID to the connected device.
     */
    public native void setSerialID(int serialID);
    /**
     * Writes a byte array to the manufacturer data area.
     */
    public native void writeManufacturerData(int offset, int length, byte[] data);
    /**
     * Reads the Manufacturer data area length of the connected device.
     */
    public native int getManufacturerDataAreaLength();
    /**
     * Prepares the connected device for modeling during production test.
     */
    public native void prepareDeviceForModeling(boolean mute);
    /**
     * Returns the list of available test box objects.
     */
    public native TestBoxList getTestBoxList();
    /**
     * Reads the Preamp gain from the connected device.
     */
    public native double readPreampGain(TransducerPort port);
    /**
     * Writes a compensation gain value on the connected device.
     */
    public native void setCompensationGain(TransducerPort port, double gain);
    /**
     * Returns the compensation gain value stored on the connected device.
     */
    public native double getCompensationGainValue(TransducerPort port);
    /**
     * Gets the sample rate of the connected device.
     */
    public native int getSampleRate();
    /**
     * Private; obtained from ProductManager.getManufacturing.
     */
    private Manufacturing(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
