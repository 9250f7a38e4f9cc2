package com.brirovio.accept

/**
 * The plugin is currently authenticated under a different merchant or
 * device; it has to be logged out first.
 */
public data object PluginMerchantMismatch : AcceptException("plugin is authenticated under a different merchant or device; call plugin.logout() first")
