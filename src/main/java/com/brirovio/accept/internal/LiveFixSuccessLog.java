/*
 * Builds a lazy log message for a successful live fix, reading the Location's provider and
 * accuracy only when invoked, so an accuracy of 12.5 yields "accuracy=12.5m".
 */
package com.brirovio.accept.internal;

import android.location.Location;

import kotlin.jvm.functions.Function0;

public final class LiveFixSuccessLog implements Function0 {
    public final Location location;

    public LiveFixSuccessLog(Location location) {
        this.location = location;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("live fix succeeded, provider=" + location.getProvider()
                + ", accuracy=" + location.getAccuracy() + "m");
    }
}
