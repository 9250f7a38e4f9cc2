package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a location that arrives after its caller has stopped waiting.
 */
public final class LocationContinuationInactiveLog implements Function0 {
    public final OnceLocationCallback request;

    public LocationContinuationInactiveLog(OnceLocationCallback request) {
        this.request = request;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " location kept, but the caller is no longer waiting");
    }
}
