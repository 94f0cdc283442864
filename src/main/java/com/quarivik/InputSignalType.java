package com.quarivik;

/**
 * The type of external signal used for matching a product with incoming sound.
 */
public enum InputSignalType
{
    kMicrophone,
    kAuxiliary,
    kTelecoil
}
