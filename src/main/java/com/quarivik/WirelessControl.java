package com.quarivik;

/**
 * Controls the Muse Remote.
 */
public class WirelessControl implements AutoCloseable
{
    /**
     * Memory here is a ParameterSpace, while Product.getCurrentMemory uses an int. changeMemory
     * moves only between enabled memories, and memoryEnabled tells which those are. changeVolume
     * moves one step per call. setMicAttenuation and setAuxAttenuation reach the device only after
     * it is refreshed and written, for example with Product.refreshParameters and then
     * writeParameters.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * The number of supported Muse memories in the current product.
     */
    public native int getNumberOfMemories();
    /**
     * Determines if the specified memory section is enabled or disabled in the
     * current product.
     * \param memory [in] The memory to check.
     */
    public native boolean memoryEnabled(ParameterSpace memory);
    /**
     * Current Muse memory.
     */
    public native ParameterSpace getCurrentMemory();
    /**
     * Sets the current Muse memory.
     */
    public native void setCurrentMemory(ParameterSpace value);
    /**
     * Sets the CommunicationAdaptor object associated with this Muse.
     */
    public native void setCommunicationAdaptor(CommunicationAdaptor value);
    /**
     * Current memory volume.
     */
    public native int getVolume();
    /**
     * Sets the current memory volume.
     */
    public native void setVolume(int volume);
    /**
     * Microphone attenuation of a Muse volctrl.
     */
    public native int getMicAttenuation();
    /**
     * Auxiliary input attenuation of a Muse volctrl.
     */
    public native int getAuxAttenuation();
    /**
     * Current battery level of a Muse volctrl.
     */
    public native int getBatteryLevel();
    /**
     * Muse volctrl wireless ear configuration.
     */
    public native int getEar();
    /**
     * Changes the Muse volctrl memory to the next or previous enabled memory.
     * \param isForwardDirection [in] True to select the next Muse adaptive
     * memory, or false to select the previous adaptive memory.
     */
    public native void changeMemory(boolean isForwardDirection);
    /**
     * Raises or lowers the Muse volctrl volume by one step.
     * \param isRaise [in] True to raise the Muse volume, or false to lower
     * the Muse volume.
     */
    public native void changeVolume(boolean isRaise);
    /**
     * Sets the microphone attenuation of Muse. To apply the modification to
     * the device and save the setting, the device must be refreshed and
     * written to.
     * \param micAttenuationValue [in] The new microphone attenuation value.
     */
    public native void setMicAttenuation(int micAttenuationValue);
    /**
     * Sets the auxiliary input attenuation of Muse. To apply the modification
     * to the device and save the setting, the device must be refreshed and
     * written to.
     * \param auxAttenuationValue [in] The new auxiliary input attenuation
     * value.
     */
    public native void setAuxAttenuation(int auxAttenuationValue);
    /**
     * Private; obtained from ProductManager.getWirelessControl.
     */
    private WirelessControl(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
