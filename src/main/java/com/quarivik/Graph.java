package com.quarivik;

/**
 * This class provides access to a graph created from a GraphDefinition.
 */
public class Graph implements AutoCloseable
{
    /**
     * calculatePoints and setDomain take the size as an int, separate from the array. With
     * resolution 256, the data array needs at least 256 slots.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier of the graph. This value is the same as the `Id`
     * property of the GraphDefinition used to create this graph.
     */
    public native GraphId getId();
    /**
     * List of settings to configure how the graph is generated.
     */
    public native ParameterList getGraphSettings();
    /**
     * Calculates data points for the graph.
     * \param resolution [in] The amount of data points to generate.
     * \param data [inout] An allocated array of at least `resolution` length
     * into which to store the generated data points. Must not be null.
     */
    public native void calculatePoints(int resolution, double[] data);
    /**
     * Sets the domain in which this graph is calculated.
     * \param domainCount [in] The amount of values in the domain.
     * \param domainData [in] An allocated array of at least `domainCount`
     * length. Must not be null.
     */
    public native void setDomain(int domainCount, double[] domainData);
    /**
     * Private; created through GraphDefinition.createGraph.
     */
    private Graph(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
