package com.quarivik;

/**
 * Represents the state of an asynchronous operation.
 */
public class AsyncResult implements AutoCloseable
{
    /**
     * Progress is getProgressValue out of getProgressMaximum; 30 of 120 means a quarter is done.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * True if the task is cancelled.
     */
    public native boolean isIsCanceled();
    /**
     * True if the task is finished.
     */
    public native boolean isIsFinished();
    /**
     * Maximum number of steps that progress does before it is completed.
     */
    public native int getProgressMaximum();
    /**
     * The current amount of progress towards the completion of the task.
     */
    public native int getProgressValue();
    public native void cancel();
    /**
     * Returns nothing; typed results come from the matching end method, such as
     * Product.endReadVoiceAlertsUsedMemory.
     */
    public native void getResult();
    private AsyncResult(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
