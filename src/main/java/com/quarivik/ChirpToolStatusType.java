package com.quarivik;

/**
 * Status of a Chirp Tool sequence (Product.beginRunChirpTool).
 */
public enum ChirpToolStatusType
{
    kIdle,
    kRunning,
    kSucceeded,
    kFailed
}
