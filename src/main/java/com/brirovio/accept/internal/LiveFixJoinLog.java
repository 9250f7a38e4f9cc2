/*
 * Supplies, on demand, the fixed log line reporting that a caller is joining a live location fix
 * already in flight.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LiveFixJoinLog implements Function0 {
   @Override
   public final Object invoke() {
      return message();
   }

   public static String message() {
      return "LocationProvider: joining the live fix already in flight";
   }
}
