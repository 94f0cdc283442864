/*
 * Relays the BLE manager's activation and discovery events to native code, calling the matching
 * BleBridge function with the stored native context and that event's callback handle.
 */
package ca.soldator.androidble;

public class BleManagerDelegateImpl implements BleManagerDelegate {
    public BleManagerDelegateImpl(long context, long didBecomeActive, long didBecomeInactive, long didDiscoverCommunicationAdaptor) {
        mContext = context;
        mDidBecomeActive = didBecomeActive;
        mDidBecomeInactive = didBecomeInactive;
        mDidDiscoverCommunicationAdaptor = didDiscoverCommunicationAdaptor;
    }

    @Override
    public void didBecomeActive() {
        BleBridge.Bridge_DidBecomeActive(mContext, mDidBecomeActive);
    }

    @Override
    public void didBecomeInactive() {
        BleBridge.Bridge_DidBecomeInactive(mContext, mDidBecomeInactive);
    }

    @Override
    public void didDiscoverCommunicationAdaptor(long communicationAdaptor) {
        // The discovered adaptor arrives as a global-ref handle and is forwarded unchanged.
        BleBridge.Bridge_DidDiscoverCommunicationAdaptor(mContext, mDidDiscoverCommunicationAdaptor, communicationAdaptor);
    }

    private long mContext;
    private long mDidBecomeActive;
    private long mDidBecomeInactive;
    private long mDidDiscoverCommunicationAdaptor;
}
