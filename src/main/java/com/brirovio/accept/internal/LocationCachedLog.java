package com.brirovio.accept.internal;

import android.location.Location;

import kotlin.jvm.functions.Function0;

/**
 * Message supplier logged when a received fix is put into the memory cache.
 */
public final class LocationCachedLog implements Function0 {
    public final Location location;

    public LocationCachedLog(Location location) {
        this.location = location;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("cached location, provider=" + this.location.getProvider());
    }
}
