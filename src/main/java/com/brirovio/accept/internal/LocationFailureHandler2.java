/*
 * Handles cancellation of a location request session. The argument passed to invoke is ignored. If
 * the session's tryClaim succeeds, a cancellation warning is logged. Otherwise the request had
 * already finished, and only an info-level note is written.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.AcceptLogLevel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationFailureHandler2 implements Function1 {
    public final LocationRequestSession request;

    public LocationFailureHandler2(LocationRequestSession request2) {
        this.request = request2;
    }

    @Override
    public final Object invoke(Object obj) {
        LocationRequestSession session = this.request;
        // tryClaim decides which log is written. True means this cancellation was the first to
        // claim the session, and false means completion came first.
        if (session.tryClaim()) {
            AcceptLog.warn(null, new LocationRequestCancelledLog(session), 2);
        } else {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, new CancellationAfterCompletionLog(session));
        }
        return Unit.INSTANCE;
    }
}
