/*
 * Builds a log line, prefixed with the session label, for a failure raised after the waiting
 * coroutine was no longer active.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class InactiveCoroutineFailureLog implements Function0 {
    public final LocationRequestSession request;

    public InactiveCoroutineFailureLog(LocationRequestSession request2) {
        this.request = request2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " failure raised after coroutine was no longer active");
    }
}
