/*
 * Builds a log line reporting the named provider's enabled state as true or false. The constructor
 * takes the provider first and the flag second.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class ProviderStateLog implements Function0 {
    public final boolean enabled;
    public final String provider;

    public ProviderStateLog(String provider2, boolean enabled2) {
        this.provider = provider2;
        this.enabled = enabled2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("provider=" + this.provider + " enabled=" + this.enabled);
    }
}
