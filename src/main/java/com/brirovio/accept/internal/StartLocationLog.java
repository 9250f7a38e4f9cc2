/*
 * Lazily builds a log line that names the location provider and the fetcher's current-location
 * timeout.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class StartLocationLog implements Function0 {
    public final String provider;
    public final LocationFetcher request;

    public StartLocationLog(String str, LocationFetcher locationFetcher) {
        this.provider = str;
        this.request = locationFetcher;
    }

    @Override // kotlin.jvm.functions.Function0
    public final String invoke() {
        // The timeout is read when the message is invoked, not when it is constructed, so the line
        // shows the value at logging time.
        return "LocationProvider: " + ("getCurrentLocation() starting, provider=" + this.provider + ", duration=" + this.request.getCurrentLocationTimeoutMillis() + "ms");
    }
}
