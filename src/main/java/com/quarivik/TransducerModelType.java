package com.quarivik;

/**
 * What the second value of each point of a transducer model describes.
 */
public enum TransducerModelType
{
    kMicrophoneSensitivity,
    kReceiverResponse
}
