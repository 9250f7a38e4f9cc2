/*
 * Receives the result of a single provider's location query for a session. A non-null Location
 * goes straight to the session's onLocation. A null result is logged, and the shared count of
 * outstanding providers goes down by one. When that count reaches zero the session is told the
 * location is unavailable; otherwise the handler logs that it is still waiting on other providers.
 */
package com.brirovio.accept.internal;

import android.location.Location;

import com.brirovio.accept.AcceptLogLevel;
import com.brirovio.accept.LocationUnavailable;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationResultHandler implements Function1 {
    public final LocationRequestSession request;
    /**
     * Count of providers still expected to answer, supplied by the caller. It is decremented only
     * on null results.
     */
    public final AtomicInteger remaining;
    public final String provider;

    public LocationResultHandler(LocationRequestSession request2, LocationFetcher locationFetcher, String str, AtomicInteger remaining2) {
        this.request = request2;
        this.provider = str;
        this.remaining = remaining2;
    }

    @Override
    public final Object invoke(Object obj) {
        Location location = (Location) obj;
        if (location != null) {
            // A non-null result is passed on without touching remaining.
            this.request.onLocation(location);
        } else {
            AcceptLog.warn(null, new Api31NullLocationLog(this.provider), 2);
            // decrementAndGet makes the count-down atomic, so when several callbacks share the
            // counter only one of them sees zero. For example, starting at 2, the first null
            // leaves 1 and logs that it is waiting, and the second null reaches 0 and reports
            // LocationUnavailable.
            boolean z = this.remaining.decrementAndGet() == 0;
            LocationRequestSession request2 = this.request;
            String str = this.provider;
            // Only give up once every queried provider has returned no location.
            if (z) {
                AcceptLog.warn(null, new NoLocationLog(), 2);
                request2.onUnavailable(LocationUnavailable.INSTANCE);
            } else {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, new AwaitingOtherProvidersLog(str));
            }
        }
        return Unit.INSTANCE;
    }
}
