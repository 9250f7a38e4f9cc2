package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a location that arrives after the request has already completed.
 */
public final class LocationAfterCompletionLog implements Function0 {
    public final OnceLocationCallback request;

    public LocationAfterCompletionLog(OnceLocationCallback request) {
        this.request = request;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " ignoring location after completion");
    }
}
