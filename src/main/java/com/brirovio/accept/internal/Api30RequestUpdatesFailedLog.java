/*
 * Builds a log line reporting that requestLocationUpdates failed for the given provider on the API
 * 30 path; the string is built only when invoke runs.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class Api30RequestUpdatesFailedLog implements Function0 {
    public final String provider;

    public Api30RequestUpdatesFailedLog(String provider2) {
        this.provider = provider2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 30 requestLocationUpdates(" + this.provider + ") failed");
    }
}
