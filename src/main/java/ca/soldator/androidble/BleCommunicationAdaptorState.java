/*
 * Connection states passed to the adaptor delegate's didUpdateState and on to the native bridge.
 */
package ca.soldator.androidble;

/**
 * Connection state of a BleCommunicationAdaptorImpl.
 */
public enum BleCommunicationAdaptorState {
    BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTED,
    BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTING,
    BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED,
    BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTING,
}
