package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier logged when removing a provider's location listener fails.
 */
public final class ListenerCleanupFailedLog implements Function0 {
    public final String provider;

    public ListenerCleanupFailedLog(String provider) {
        this.provider = provider;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("removing the listener of provider=" + provider + " failed");
    }
}
