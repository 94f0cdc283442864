/*
 * Forwards BLE communication-adaptor callbacks to native code: each method passes the stored
 * native context, the callback handle for that event and the event's arguments to the matching
 * BleBridge function.
 */
package ca.soldator.androidble;

public class BleCommunicationAdaptorDelegateImpl implements BleCommunicationAdaptorDelegate {
    private final static String TAG = "BleCommunicationAdaptorDelegateImpl";

    public BleCommunicationAdaptorDelegateImpl(long context, long didUpdateState, long didUpdateValueFor) {
        mContext = context;
        mDidUpdateState = didUpdateState;
        mDidUpdateValueFor = didUpdateValueFor;
    }

    @Override
    public void didUpdateState(long bleCommunicationAdaptor, BleCommunicationAdaptorState state, String message) {
        BleBridge.Bridge_DidUpdateState(mContext, bleCommunicationAdaptor, mDidUpdateState, state, message);
    }

    @Override
    public void didUpdateValueFor(long bleCommunicationAdaptor, String service, String characteristic, byte[] value) {
        BleBridge.Bridge_DidUpdateValueFor(mContext, bleCommunicationAdaptor, mDidUpdateValueFor, service, characteristic, value);
    }

    /**
     * Native values supplied at construction; Java code only hands them back through BleBridge and
     * never reads them.
     */
    private long mContext;
    private long mDidUpdateState;
    private long mDidUpdateValueFor;
}
