/*
 * Builds a log line naming a location provider that was registered on the API 30 path; the text is
 * assembled only when invoke runs.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class Api30ProviderRegisteredLog implements Function0 {
    public final String provider;

    public Api30ProviderRegisteredLog(String provider2) {
        this.provider = provider2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 30 registered provider=" + this.provider);
    }
}
