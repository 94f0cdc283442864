package com.quarivik;

/**
 * The nature of a Parameter's value.
 */
public enum ParameterType
{
    kInteger,
    kBoolean,
    kEnumeration
}
