/*
 * Supplies a fixed log message saying the requestLocationUpdates fallback path is in use; invoke
 * returns the constant that message returns.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LiveFixFallbackLog implements Function0 {
    private static final String MESSAGE = "LocationProvider: [live-fix] using API 30 requestLocationUpdates fallback path";

    public static String message() {
        return MESSAGE;
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
