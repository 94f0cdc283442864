package ca.soldator.androidble;

/**
 * Told by BleCommunicationAdaptorImpl of connection state changes and characteristic updates.
 */
public interface BleCommunicationAdaptorDelegate {
    /** @param bleCommunicationAdaptor global reference of the adaptor */
    void didUpdateState(long bleCommunicationAdaptor, BleCommunicationAdaptorState state, String message);

    /** @param bleCommunicationAdaptor global reference of the adaptor */
    void didUpdateValueFor(long bleCommunicationAdaptor, String service, String characteristic, byte[] value);
}
