package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier logged when a provider registered through the API 30 path is disabled.
 */
public final class Api30ProviderDisabledLog implements Function0 {
    public final String provider;

    public Api30ProviderDisabledLog(String provider) {
        this.provider = provider;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 30 provider disabled: " + provider);
    }
}
