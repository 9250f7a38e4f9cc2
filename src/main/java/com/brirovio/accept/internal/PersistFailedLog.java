/*
 * Supplies a fixed log message, on invoke, for when persisting a location failed.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PersistFailedLog implements Function0 {
    public static String message() {
        return "LocationProvider: persisting the location failed";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
