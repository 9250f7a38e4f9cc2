/*
 * Handles a Throwable passed in on failure by logging, on the internal channel only, whether its
 * OnceLocationCallback could still be claimed.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.AcceptLogLevel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationFailureHandler implements Function1 {
    public final OnceLocationCallback owner;

    public LocationFailureHandler(OnceLocationCallback onceLocationCallback) {
        this.owner = onceLocationCallback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        Throwable throwable = (Throwable) value;
        OnceLocationCallback onceLocationCallback = this.owner;
        // If tryClaim() succeeds, the entry is logged as a warning; defaults 2 selects the
        // internal channel with no throwable. If it fails, the entry is logged at INFO. AcceptLog
        // sends internal entries only to its remote backend.
        if (onceLocationCallback.tryClaim()) {
            AcceptLog.warn(null, new LocationRequestCancelledLog(onceLocationCallback), 2);
        } else {
            AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null, new CancellationAfterCompletionLog(onceLocationCallback));
        }
        return Unit.INSTANCE;
    }
}
