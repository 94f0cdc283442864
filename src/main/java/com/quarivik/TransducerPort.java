package com.quarivik;

/**
 * A physical port on which a transducer is connected.
 */
public enum TransducerPort
{
    kFrontMicrophone,
    kRearMicrophone,
    kReceiver
}
