/*
 * Supplies, on each invoke, a log line naming the provider whose location callback fired; a null
 * name prints as null.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class ProviderCallbackLogMessage implements Function0 {
    public final String providerName;

    public ProviderCallbackLogMessage(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("API 30 callback from provider=" + providerName);
    }
}
