/*
 * Supplies, on demand, the fixed log line reporting that reading the persisted location failed;
 * message() can also be called directly.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PersistedLocationReadFailureLog implements Function0 {
   @Override
   public final Object invoke() {
      return message();
   }

   public static String message() {
      return "LocationProvider: reading the persisted location failed";
   }
}
