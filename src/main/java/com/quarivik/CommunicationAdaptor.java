/*
 * Wraps a native communication adaptor for Java, with every method acting on the native object
 * whose handle is held in _peer. Checking and detecting run either blocking or as a begin/end
 * pair, where the AsyncResult returned by a begin call goes to the matching end call.
 */
package com.quarivik;

public class CommunicationAdaptor implements AutoCloseable
{
    @Override
    public void close() { this.deInit(); }
    public native AsyncResult beginCheckDevice();
    public native AsyncResult beginDetectDevice();
    public native boolean checkDevice();
    public native void clearBondTableOnDevice();
    public native void closeDevice();
    public native void connect();
    public native DeviceInfo detectDevice();
    public native void disconnect();
    public native boolean endCheckDevice(AsyncResult asyncResult);
    public native DeviceInfo endDetectDevice(AsyncResult asyncResult);
    public native void enterPairingMode();
    public native int getLastError();
    public native boolean isMuteDuringCommunication();
    public native boolean isVerifyNvmWrites();
    public native void lockParameterAccess();
    public native void setEventHandler(EventHandler handler);
    public native void setMuteDuringCommunication(boolean muteDuringCommunication);
    public native void setVerifyNvmWrites(boolean verifyNvmWrites);
    public native void unlockParameterAccess(int lockKeyPart1, int lockKeyPart2, int lockKeyPart3, int lockKeyPart4);
    /**
     * Private, so instances come only from native code, such as those returned by
     * createCommunicationInterface.
     */
    private CommunicationAdaptor(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
