/*
 * Singleton log-message supplier that always returns the same fixed text reporting a failed plugin
 * distribution call.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PluginDistributionFailureLog implements Function0 {
   public static final PluginDistributionFailureLog INSTANCE = new PluginDistributionFailureLog();

   @Override
   public final Object invoke() {
      return "plugin distribution call failed";
   }
}
