package com.quarivik;

/**
 * Whether a product definition may be written to the connected device.
 */
public enum DeviceCompatibility
{
    kCompatible,
    kUpdateRequired,
    kIncompatible
}
