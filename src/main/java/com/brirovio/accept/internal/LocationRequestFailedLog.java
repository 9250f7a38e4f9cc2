package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a failed request, built from the session label when invoked.
 */
public final class LocationRequestFailedLog implements Function0 {
    public final OnceLocationCallback request;

    public LocationRequestFailedLog(OnceLocationCallback request2) {
        this.request = request2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " location request failed");
    }
}
