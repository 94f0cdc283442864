package com.quarivik;

/**
 * This class provides information on a graph defined in the library.
 */
public class GraphDefinition implements AutoCloseable
{
    /**
     * The Graph returned by createGraph is a separate object with its own close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Unique identifier defined by the library that identifies this graph.
     */
    public native GraphId getId();
    /**
     * Create a graph using default values.
     */
    public native Graph createGraph();
    private GraphDefinition(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
