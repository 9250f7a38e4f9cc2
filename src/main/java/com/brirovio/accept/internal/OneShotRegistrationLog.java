/*
 * Lazy log-message supplier. It builds a LocationProvider line about registering one-shot
 * listeners and includes the provider list it was given.
 */
package com.brirovio.accept.internal;

public final class OneShotRegistrationLog implements kotlin.jvm.functions.Function0 {
    public final java.util.ArrayList providers;

    public OneShotRegistrationLog(java.util.ArrayList providers) {
        this.providers = providers;
    }

    @Override
    public final java.lang.String invoke() {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        builder.append("LocationProvider: ");
        // The list's own toString prints the providers, for example providers=[a, b].
        builder.append("API 30 registering one-shot listeners, providers=" + this.providers);
        return builder.toString();
    }
}
