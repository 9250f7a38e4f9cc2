/*
 * Builds a log line reporting that checking the state of the named provider failed; the string is
 * built only when invoke runs.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class ProviderCheckFailedLog implements Function0 {
    public final String provider;

    public ProviderCheckFailedLog(String provider2) {
        this.provider = provider2;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("failed to check provider=" + this.provider);
    }
}
