/*
 * Immutable wrapper carrying one SdkStateHolder reference, set at construction.
 */
package com.brirovio.accept.internal;

public final class PluginHolder {
   public final SdkStateHolder plugin;

   public PluginHolder(SdkStateHolder plugin) {
      this.plugin = plugin;
   }
}
