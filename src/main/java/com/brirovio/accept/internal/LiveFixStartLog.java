/*
 * Supplies a fixed log message lazily, so AcceptLog builds the text only when some backend will
 * receive it.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LiveFixStartLog implements Function0 {
    public static String message() {
        return "LocationProvider: no known location, starting a live fix";
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return message();
    }
}
