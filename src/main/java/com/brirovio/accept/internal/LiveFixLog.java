/*
 * Supplies a fixed log message, on invoke, saying the API 31+ current-location path is used.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LiveFixLog implements Function0 {
    public static String message() {
        return "LocationProvider: [live-fix] using API 31+ current-location path";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
