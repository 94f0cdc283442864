package com.quarivik;

/**
 * The kind of wireless programmer used to scan for devices.
 */
public enum WirelessProgrammerType
{
    kBluetoothLowEnergy,
    kDongle
}
