package com.quarivik;

/**
 * Thrown by the native SDK when a call fails. Unchecked: the app catches it around calls whose
 * methods declare no throws clause.
 */
public class ArkException extends RuntimeException
{
    public ArkException(String message) { super(message); }
}
