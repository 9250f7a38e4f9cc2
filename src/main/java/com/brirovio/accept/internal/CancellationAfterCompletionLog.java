/*
 * Builds a log line, prefixed with the session label, for a cancellation that arrives after the
 * request completed; LocationFailureHandler2 logs it when tryClaim returns false.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class CancellationAfterCompletionLog implements Function0 {
    public final LocationRequestSession request;

    public CancellationAfterCompletionLog(LocationRequestSession request2) {
        this.request = request2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " cancellation after request completion");
    }
}
