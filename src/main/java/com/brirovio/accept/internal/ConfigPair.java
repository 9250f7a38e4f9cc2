/*
 * Immutable pairing of a PluginChecker with an SdkStateHolder, both set once by the constructor.
 */
package com.brirovio.accept.internal;

public final class ConfigPair {
   public final PluginChecker primary;
   public final SdkStateHolder secondary;

   public ConfigPair(PluginChecker primary, SdkStateHolder secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }
}
