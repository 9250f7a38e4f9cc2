/*
 * Log message supplier, built only when invoked, reporting that reading the last-known location
 * for the captured provider name failed.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LastKnownLocationFailedLog implements Function0 {
   public final String providerName;

   @Override
   public String invoke() {
      return "LocationProvider: " + String.valueOf("getLastKnownLocation(" + this.providerName + ") failed");
   }

   public LastKnownLocationFailedLog(String providerName) {
      this.providerName = providerName;
   }
}
