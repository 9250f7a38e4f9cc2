/*
 * Lazy log-message supplier for the location code. It returns the same fixed text every time it is
 * invoked.
 */
package com.brirovio.accept.internal;

public final class LocationFallbackMessage implements kotlin.jvm.functions.Function0 {
    public static java.lang.String message() {
        return "LocationProvider: nothing persisted to fall back on, waiting the live fix out";
    }

    @Override
    public final java.lang.Object invoke() {
        return message();
    }
}
