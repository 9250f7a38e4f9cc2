package com.brirovio.accept.internal;

/**
 * Thrown when the backend sends a value of the named type that this SDK build cannot interpret.
 */
public final class UnknownBackendValueException extends IllegalArgumentException {
    /**
     * str names the type only; the rejected value is not part of the message.
     */
    public UnknownBackendValueException(final String str) {
        super("Unknown " + str + " value from the backend; this SDK build cannot interpret it");
    }
}
