package com.quarivik;

/**
 * The port a wireless programmer is reached on.
 */
public enum CommunicationPort
{
    kPort1,
    kPort2
}
