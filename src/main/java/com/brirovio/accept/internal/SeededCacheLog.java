/*
 * Builds a log line recording that the location cache was seeded from the OS last-known location.
 * The line gives the provider, the cache age in milliseconds and the accuracy in metres, and it is
 * computed only when invoke runs.
 */
package com.brirovio.accept.internal;

import android.location.Location;
import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class SeededCacheLog implements Function0 {
    public final CachedLocation cache;
    public final Location location;

    public SeededCacheLog(Location location2, CachedLocation cachedLocation) {
        this.location = location2;
        this.cache = cachedLocation;
    }

    @Override
    public final String invoke() {
        // Age is the current SystemClock.elapsedRealtime minus the cache's elapsed-realtime stamp,
        // clamped at zero so a stamp ahead of the clock shows 0. For example, a stamp of 10000
        // with the clock at 10500 gives age=500ms.
        String str = "seeded cache from OS last-known location, provider=" + this.location.getProvider() + ", age=" + RangesKt.coerceAtLeast(SystemClock.elapsedRealtime() - this.cache.getElapsedRealtimeMs(), 0L) + "ms, accuracy=" + this.location.getAccuracy() + "m";
        return "LocationProvider: " + String.valueOf(str);
    }
}
