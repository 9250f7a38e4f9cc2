/*
 * Supplies a fixed log message lazily, so AcceptLog builds the text only when some backend will
 * receive it.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class RemoveUpdatesFailedLog implements Function0 {
    public static String message() {
        return "LocationProvider: API 30 removeUpdates() failed";
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return message();
    }
}
