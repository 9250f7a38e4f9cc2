/*
 * Produces a log line on demand saying that a listener's location arrived after its coroutine
 * stopped. The provider name is read from the listener when invoke runs.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LateFixMessage implements Function0 {
    public final ProviderLocationListener listener;

    public LateFixMessage(ProviderLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf(listener.provider + " location received after coroutine was no longer active");
    }
}
