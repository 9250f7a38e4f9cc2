/*
 * Supplies a fixed log message, on invoke, for when every API 31 provider answered without a
 * location.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class NoLocationLog implements Function0 {
    public static String message() {
        return "LocationProvider: API 31 every provider answered without a location";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
