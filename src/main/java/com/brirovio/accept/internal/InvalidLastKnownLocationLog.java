/*
 * Log message supplier returning a fixed text that rejects a last-known location with an invalid
 * elapsed-realtime timestamp.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class InvalidLastKnownLocationLog implements Function0 {
   public static String message() {
      return "LocationProvider: rejecting last-known location with invalid elapsedRealtimeNanos";
   }

   @Override
   public Object invoke() {
      return message();
   }
}
