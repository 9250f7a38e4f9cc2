/*
 * Builds a lazy log message, on invoke, saying the named API 31 provider is out while the other
 * providers are still awaited.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class Api31ProviderOutLog implements Function0 {
    public final String provider;

    public Api31ProviderOutLog(String provider) {
        this.provider = provider;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 31 provider=" + provider + " is out, waiting for the rest");
    }
}
