package ca.soldator.androidble;

/**
 * JNI entry points of the native BLE transport. The Java side (BleManagerImpl,
 * BleCommunicationAdaptorImpl and the delegate implementations) calls these; their implementation
 * is in the vendor's native library, the SDK's "SDJava", loaded here because BleManagerImpl.Init
 * runs before any com.quarivik class is touched.
 */
public class BleBridge {
    static { System.loadLibrary("SDJava"); }

    /** Creates a native global reference to the manager; the returned handle identifies it. */
    public static native long BleManager_NewGlobalRef(BleManagerImpl manager);

    /** Releases a handle returned by BleManager_NewGlobalRef. */
    public static native void BleManager_DeleteGlobalRef(long globalRef);

    /** Creates a native global reference to the adaptor; the returned handle identifies it. */
    public static native long BleCommunicationAdaptor_NewGlobalRef(BleCommunicationAdaptorImpl communicationAdaptor);

    /** Releases a handle returned by BleCommunicationAdaptor_NewGlobalRef. */
    public static native void BleCommunicationAdaptor_DeleteGlobalRef(long globalRef);

    /** Calls the native didBecomeActive callback with its context. */
    public static native void Bridge_DidBecomeActive(long context, long didBecomeActive);

    /** Calls the native didBecomeInactive callback with its context. */
    public static native void Bridge_DidBecomeInactive(long context, long didBecomeInactive);

    /** Calls the native didDiscoverCommunicationAdaptor callback with the adaptor's handle. */
    public static native void Bridge_DidDiscoverCommunicationAdaptor(long context, long didDiscoverCommunicationAdaptor, long communicationAdaptor);

    /** Calls the native didUpdateState callback for the adaptor. */
    public static native void Bridge_DidUpdateState(long context, long bleCommunicationAdaptor, long didUpdateState, BleCommunicationAdaptorState state, String message);

    /** Calls the native didUpdateValueFor callback with the characteristic's new value. */
    public static native void Bridge_DidUpdateValueFor(long context, long bleCommunicationAdaptor, long didUpdateValueFor, String service, String characteristic, byte[] value);
}
