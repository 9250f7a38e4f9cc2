package com.brirovio.accept

/** The host app may not install packages until the user allows it in Settings. */
public data object PluginInstallPermissionRequired : AcceptException("the host app may not install packages until the user grants it in Settings")
