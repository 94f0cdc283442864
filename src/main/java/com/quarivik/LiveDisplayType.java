package com.quarivik;

/**
 * The kind of values a LiveDisplay reads from the device.
 */
public enum LiveDisplayType
{
    kInputLevel,
    kOutputLevel
}
