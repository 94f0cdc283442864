/*
 * Wraps a native event queue, and getEvent returns the next queued Event from the native object
 * held in _peer.
 */
package com.quarivik;

/**
 * Publishes events asynchronously.
 */
public class EventHandler implements AutoCloseable
{
    @Override
    public void close() { this.deInit(); }
    /**
     * Get next event in queue.
     */
    public native Event getEvent();
    public native void exit();
    private EventHandler(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
