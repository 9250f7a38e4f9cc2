/*
 * Log message supplier, built only when invoked, from the callback's label and the received
 * location's provider and accuracy in metres; an accuracy of 12.5, for example, renders as
 * accuracy=12.5m.
 */
package com.brirovio.accept.internal;

import android.location.Location;

import kotlin.jvm.functions.Function0;

public final class LocationReceivedLog implements Function0 {
   public final OnceLocationCallback provider;
   public final Location location;

   @Override
   public String invoke() {
      return "LocationProvider: " + String.valueOf(this.provider.label + " location received, provider=" + this.location.getProvider() + ", accuracy=" + this.location.getAccuracy() + "m");
   }

   public LocationReceivedLog(OnceLocationCallback provider, Location location) {
      this.provider = provider;
      this.location = location;
   }
}
