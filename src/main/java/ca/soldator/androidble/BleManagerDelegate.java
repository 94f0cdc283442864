package ca.soldator.androidble;

/**
 * Told by BleManagerImpl of Bluetooth adapter state changes and of discovered devices.
 */
public interface BleManagerDelegate {
    void didBecomeActive();

    void didBecomeInactive();

    /** @param communicationAdaptor global reference of the discovered BleCommunicationAdaptorImpl */
    void didDiscoverCommunicationAdaptor(long communicationAdaptor);
}
