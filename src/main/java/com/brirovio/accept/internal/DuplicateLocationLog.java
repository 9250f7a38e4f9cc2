/*
 * Log message supplier, built only when invoked, saying that a repeated or late location callback
 * was ignored, prefixed with the callback's label.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class DuplicateLocationLog implements Function0 {
   public final OnceLocationCallback provider;

   @Override
   public String invoke() {
      return "LocationProvider: " + String.valueOf(this.provider.label + " ignoring duplicate/late location callback");
   }

   public DuplicateLocationLog(OnceLocationCallback provider) {
      this.provider = provider;
   }
}
