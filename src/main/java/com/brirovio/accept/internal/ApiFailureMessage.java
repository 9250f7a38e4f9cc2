/*
 * Builds a log line, only when invoke runs, saying that a location call threw for the stored
 * provider name.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class ApiFailureMessage implements Function0 {
    public final String provider;

    public ApiFailureMessage(String provider) {
        this.provider = provider;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 31 getCurrentLocation() threw, provider=" + provider);
    }
}
