package com.quarivik;

/**
 * The kind of data log a device keeps.
 */
public enum LogType
{
    kUsageLog,
    kEventLog
}
