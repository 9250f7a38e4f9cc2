/*
 * When invoked, builds a log line recording a current-location request together with the device's
 * SDK_INT API level, freshly each time.
 */
package com.brirovio.accept.internal;

import android.os.Build;

import kotlin.jvm.functions.Function0;

public final class CurrentLocationLog implements Function0 {
   @Override
   public final Object invoke() {
      return message();
   }

   public static String message() {
      return "LocationProvider: " + String.valueOf("current() called, sdk=" + Build.VERSION.SDK_INT);
   }
}
