package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier for a failure that arrives after its caller has stopped waiting.
 */
public final class FailureContinuationInactiveLog implements Function0 {
    public final OnceLocationCallback request;

    public FailureContinuationInactiveLog(OnceLocationCallback request) {
        this.request = request;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(this.request.label + " failure dropped, the caller is no longer waiting");
    }
}
