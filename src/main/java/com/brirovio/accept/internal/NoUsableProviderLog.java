/*
 * Log message supplier stating that, on API level 31, no usable location provider was available.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class NoUsableProviderLog implements Function0 {
   public static String message() {
      return "LocationProvider: API 31 no usable provider available";
   }

   @Override
   public Object invoke() {
      return message();
   }
}
