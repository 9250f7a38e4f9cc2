package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Fixed message. The static message() returns the same text without needing an instance.
 */
public final class MemoryCacheEmptyLog implements Function0 {
    public static String message() {
        return "LocationProvider: memory cache is empty, checking OS last-known location";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
