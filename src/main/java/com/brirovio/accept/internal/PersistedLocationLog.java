/*
 * Builds, only when invoked, a log line for a location loaded from storage. It combines the stored
 * provider and accuracy with an age the caller supplies.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PersistedLocationLog implements Function0 {
    public final StoredLocation location;
    public final long ageMillis;

    public PersistedLocationLog(StoredLocation storedLocation, long ageMillis) {
        this.location = storedLocation;
        this.ageMillis = ageMillis;
    }

    @Override
    public final String invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("loaded persisted location, provider=");
        StoredLocation storedLocation = this.location;
        String provider = storedLocation.getProvider();
        long ageMillis = this.ageMillis;
        sb.append(provider);
        sb.append(", age=");
        sb.append(ageMillis);
        sb.append("ms, accuracy=");
        sb.append(storedLocation.getAccuracyMeters());
        sb.append("m");
        return "LocationProvider: " + sb.toString();
    }
}
