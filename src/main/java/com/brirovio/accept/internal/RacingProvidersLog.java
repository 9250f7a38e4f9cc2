/*
 * Log message supplier, built only when invoked, listing the location providers raced on API level
 * 31 through the list's toString.
 */
package com.brirovio.accept.internal;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class RacingProvidersLog implements Function0 {
   public final ArrayList racingProviders;

   @Override
   public String invoke() {
      return "LocationProvider: " + String.valueOf("API 31 racing providers=" + this.racingProviders);
   }

   public RacingProvidersLog(ArrayList racingProviders) {
      this.racingProviders = racingProviders;
   }
}
