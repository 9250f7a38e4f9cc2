/*
 * Builds a lazy timeout log message, reading the owner's current timeout only when invoked, so a
 * timeout of 5000 reads "timed out after 5000ms".
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LocationTimeoutLog implements Function0 {
    public final LocationFetcher owner;

    public LocationTimeoutLog(LocationFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("location request timed out after "
                + owner.getCurrentLocationTimeoutMillis() + "ms");
    }
}
