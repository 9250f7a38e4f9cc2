/*
 * Builds a lazy log message naming the provider stored in the given StoredLocation once that
 * location has been persisted.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LocationPersistedLog implements Function0 {
    public final StoredLocation source;

    public LocationPersistedLog(StoredLocation source) {
        this.source = source;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("location persisted, provider=" + source.provider);
    }
}
