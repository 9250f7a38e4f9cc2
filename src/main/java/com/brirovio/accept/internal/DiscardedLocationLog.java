/*
 * Builds, only when invoked, a log line such as "LocationProvider: discarding the persisted
 * location, age=1500ms" from the stored age.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class DiscardedLocationLog implements Function0 {
    public final long ageMillis;

    public DiscardedLocationLog(long ageMillis) {
        this.ageMillis = ageMillis;
    }

    @Override
    public final String invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("discarding the persisted location, age=");
        sb.append(this.ageMillis);
        sb.append("ms");
        return "LocationProvider: " + sb.toString();
    }
}
