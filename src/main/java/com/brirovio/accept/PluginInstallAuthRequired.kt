package com.brirovio.accept

/** Downloading the plugin requires an authenticated merchant session. */
public data object PluginInstallAuthRequired : AcceptException("downloading the plugin requires an authenticated merchant session")
