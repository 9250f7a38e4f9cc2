package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a cancelled request, built from the session label when invoked.
 */
public final class LocationRequestCancelledLog implements Function0 {
    public final LocationRequestSession request;

    public LocationRequestCancelledLog(LocationRequestSession request2) {
        this.request = request2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " location request cancelled");
    }
}
