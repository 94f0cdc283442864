package com.quarivik;

/**
 * This class provides access to a single product parameter.
 */
public class Parameter implements AutoCloseable
{
    /**
     * One parameter has three value views. The int view is getValue, getMin, getMax and setValue.
     * The double view is getDoubleValue, getDoubleMin, getDoubleMax and setDoubleValue. The
     * boolean view is isBooleanValue and setBooleanValue. A setter may throw on an invalid value,
     * so check with the matching isValidIntValue, isValidDoubleValue or isValidBooleanValue first.
     * Setters change only the library copy; the device keeps its old configuration until
     * Product.writeParameters or beginWriteParameters runs. When isIsConstant is true, the value
     * cannot be edited. getListValues and getTextListValues return separate objects with their own
     * close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier of this parameter.
     */
    public native String getId();
    /**
     * Human-readable name for this parameter.
     */
    public native String getName();
    /**
     * Detailed description for this parameter.
     */
    public native String getDescription();
    /**
     * Short name of the module to which this parameter belongs.
     */
    public native String getShortModuleName();
    /**
     * Full name of the module to which this parameter belongs.
     */
    public native String getLongModuleName();
    /**
     * Defines the nature of this parameter.
     */
    public native ParameterType getType();
    /**
     * Units in which this parameter is expressed.
     */
    public native String getUnits();
    /**
     * Indicates the minimum supported value for this parameter.
     */
    public native int getMin();
    /**
     * Indicates the maximum supported value for this parameter.
     */
    public native int getMax();
    /**
     * Indicates the minimum supported value for this parameter.
     */
    public native double getDoubleMin();
    /**
     * Indicates the maximum supported value for this parameter.
     */
    public native double getDoubleMax();
    /**
     * True if this parameter is constant and cannot be edited; false otherwise.
     */
    public native boolean isIsConstant();
    /**
     * Gets the current integer value of this parameter as stored in the
     * library. A call to the writeParameters or beginWriteParameters method of
     * the Product is necessary to cause the live Ark peripheral change its
     * configuration to match this value.
     */
    public native int getValue();
    /**
     * Gets the current double value of this parameter as stored in the
     * library. A call to the writeParameters or beginWriteParameters method of
     * the Product is necessary to cause the live Ark peripheral change its
     * configuration to match this value.
     */
    public native double getDoubleValue();
    /**
     * Gets the current Boolean value of this parameter as stored in the
     * library. A call to the writeParameters or beginWriteParameters method of
     * the Product is necessary to cause the live Ark peripheral change its
     * configuration to match this value.
     */
    public native boolean isBooleanValue();
    /**
     * Gets a integer value that indicates the default value of this parameter.
     */
    public native int getDefaultValue();
    /**
     * Gets a double value that indicates the default value of this parameter.
     */
    public native double getDoubleDefaultValue();
    /**
     * Boolean value that indicates the default value of this parameter.
     */
    public native boolean isBooleanDefaultValue();
    /**
     * Indexed list of numeric values accepted by this parameter. This is
     * typically used for parameters that only accept a limited number of
     * values.
     */
    public native IndexedList getListValues();
    /**
     * Indexed list of user-friendly string descriptions of the values. This is
     * typically used for parameters that only accept a limited number of
     * values.
     */
    public native IndexedTextList getTextListValues();
    /**
     * Sets the value of this parameter in the library. A call to the
     * writeParameters or beginWriteParameters method of the Product is
     * necessary to cause the live Ark peripheral change its configuration to
     * match this new value.
     * May throw an exception if the provided value is invalid.
     */
    public native void setValue(int newValue);
    /**
     * Sets the value of this parameter in the library. A call to the
     * writeParameters or beginWriteParameters method of the Product is
     * necessary to cause the live Ark peripheral change its configuration to
     * match this new value.
     * May throw an exception if the provided value is invalid.
     */
    public native void setDoubleValue(double newValue);
    /**
     * Set the boolean value of this parameter in the library. A call to the
     * writeParameters or beginWriteParameters method of the Product is
     * necessary to cause the live Ark peripheral change its configuration to
     * match this new value.
     * May throw an exception if the provided value is invalid.
     */
    public native void setBooleanValue(boolean newValue);
    /**
     * True if the integer value is valid for storage in the parameter; false
     * otherwise.
     */
    public native boolean isValidIntValue(int value);
    /**
     * True if the double value is valid for storage in the parameter; false
     * otherwise.
     */
    public native boolean isValidDoubleValue(double value);
    /**
     * True if the Boolean value is valid for storage in the parameter; false
     * otherwise.
     */
    public native boolean isValidBooleanValue(boolean value);
    /**
     * Private; obtained from ParameterList.getItem or getById.
     */
    private Parameter(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
