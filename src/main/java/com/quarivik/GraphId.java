package com.quarivik;

/**
 * Identifies a graph defined by the library.
 */
public enum GraphId
{
    kFrequencyResponse,
    kInputOutput
}
