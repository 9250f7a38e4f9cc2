/*
 * Builds a log line, prefixed with the OnceLocationCallback label, for a failure that was ignored
 * because the request had already completed.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class FailureAfterCompletionLog implements Function0 {
    public final OnceLocationCallback request;

    public FailureAfterCompletionLog(OnceLocationCallback request2) {
        this.request = request2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " ignoring failure after completion");
    }
}
