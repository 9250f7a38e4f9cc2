/*
 * Supplies, on demand, the fixed log line saying the cached location is stale and a background
 * refresh is starting.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class StaleLocationRefreshLog implements Function0 {
   @Override
   public final Object invoke() {
      return message();
   }

   public static String message() {
      return "LocationProvider: cached location is stale, refreshing in background";
   }
}
