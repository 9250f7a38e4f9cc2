package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a failed cleanup of the request's signals or listeners.
 */
public final class CleanupFailedLog implements Function0 {
    public final OnceLocationCallback request;

    public CleanupFailedLog(OnceLocationCallback request) {
        this.request = request;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " cleanup failed");
    }
}
