package com.quarivik;

/**
 * An event published by the communication adaptor.
 */
public class Event implements AutoCloseable
{
    /**
     * Each Event returned by EventHandler.getEvent is its own wrapper and needs its own close().
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * The type of event.
     */
    public native EventType getType();
    /**
     * Additional data associated with the event.
     */
    public native String getData();
    private Event(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
