/*
 * Builds a log line reporting that a provider returned a null location on the API 31 path;
 * LocationResultHandler raises it for each null result.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class Api31NullLocationLog implements Function0 {
    public final String provider;

    public Api31NullLocationLog(String provider2) {
        this.provider = provider2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 31 provider=" + this.provider + " returned a null location");
    }
}
