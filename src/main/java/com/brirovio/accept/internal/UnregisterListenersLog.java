/*
 * Lazily builds a log line that reports how many location listeners are being unregistered.
 */
package com.brirovio.accept.internal;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class UnregisterListenersLog implements Function0 {
    public final LinkedHashMap listeners;

    public UnregisterListenersLog(LinkedHashMap linkedHashMap) {
        this.listeners = linkedHashMap;
    }

    @Override // kotlin.jvm.functions.Function0
    public final String invoke() {
        // The count comes from the map's size at invoke time, so entries removed before logging
        // lower the reported number.
        return "LocationProvider: " + ("API 30 unregistering " + this.listeners.size() + " location listener(s)");
    }
}
