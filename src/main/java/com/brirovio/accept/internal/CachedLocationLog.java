/*
 * Builds a log line about a cached Location only when this Function0 is invoked, so no string work
 * happens unless the logger asks for it.
 */
package com.brirovio.accept.internal;

import android.location.Location;

import kotlin.jvm.functions.Function0;

public final class CachedLocationLog implements Function0 {
    public final Location location;

    public CachedLocationLog(Location location) {
        this.location = location;
    }

    @Override
    public final String invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("location cached, provider=");
        Location location = this.location;
        sb.append(location.getProvider());
        sb.append(", accuracy=");
        sb.append(location.getAccuracy());
        sb.append("m");
        return "LocationProvider: " + sb.toString();
    }
}
