/*
 * Lazily builds a log line for serving a cached location, naming its provider and how long ago the
 * fix was captured.
 */
package com.brirovio.accept.internal;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class KnownLocationLog implements Function0 {
   public final CachedLocation cachedLocation;

   public KnownLocationLog(CachedLocation cachedLocation) {
      this.cachedLocation = cachedLocation;
   }

   @Override
   public final String invoke() {
      String provider = this.cachedLocation.getLocation().getProvider();
      CachedLocation cached = this.cachedLocation;
      // Age is elapsedRealtime minus the stored capture time, floored at 0. For example, now 5000
      // and capture 4200 prints age=800ms, and a capture time ahead of now prints 0ms.
      return "LocationProvider: " + String.valueOf("serving known location, provider=" + provider + ", age="
            + RangesKt.coerceAtLeast(SystemClock.elapsedRealtime() - cached.getElapsedRealtimeMs(), 0L) + "ms");
   }
}
