package com.quarivik;

/**
 * Represents a test box.
 */
public class TestBox implements AutoCloseable
{
    /**
     * measurePureTone needs the box opened first; isOpen reports whether it is, and open only
     * starts a box that is closed. stop ends signals started by generatePureTone or
     * generateComplexSignal. closeDevice closes the box, while close() calls deInit, not
     * closeDevice. measureComplexSignal takes count apart from its non-null container array.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Returns the parameter set used by this TestBox.
     */
    public native ParameterList getSettings();
    /**
     * Identifier of the TestBox.
     */
    public native String getName();
    /**
     * Starts a TestBox if it is closed.
     */
    public native void open();
    /**
     * Enables or disables the magnetic field mode of the current test box.
     * \param enable [in] True to enable magnetic field mode, or false to
     * disable the magnetic field mode.
     */
    public native void setMagneticFieldMode(boolean enable);
    /**
     * Closes an opened TestBox.
     */
    public native void closeDevice();
    /**
     * Generates pure tone from a TestBox.
     * \param frequency [in] Pure tone frequency in Hz to generate.
     * \param level [in] Pure tone level in dB SPL to generate.
     */
    public native void generatePureTone(double frequency, double level);
    /**
     * Generates complex signal from a TestBox.
     */
    public native void generateComplexSignal(double level);
    /**
     * Stops generating acoustic signal from a TestBox.
     */
    public native void stop();
    /**
     * This function can only be used when the TestBox is already activated
     * with a call to the open method.
     * \param frequency [in] Pure tone frequency in Hz to generate.
     */
    public native FreqPoint measurePureTone(double frequency);
    /**
     * Measures a complex signal over the whole frequency spectrum.
     * \param count [in] The number of frequency points.
     * \param resultsContainer [inout] The frequency points container. Must not
     * be null.
     */
    public native FreqPointList measureComplexSignal(int count, double[] resultsContainer);
    /**
     * Returns true if the TestBox is opened; false otherwise.
     */
    public native boolean isOpen();
    /**
     * Private; obtained from TestBoxList.getItem or getById.
     */
    private TestBox(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
