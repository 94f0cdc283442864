package com.quarivik;

/**
 * Connection state of a wireless CommunicationAdaptor. The ordinal of each constant is the
 * "ConnectionState" number of a kConnectionEvent's JSON data, so the order must not change.
 * Ordinal 1 (kDisconnected) is the state a new ChipProfileModel starts in.
 */
public enum WirelessCommunicationAdaptorStateType
{
    kConnecting,
    kDisconnected,
    kConnected
}
