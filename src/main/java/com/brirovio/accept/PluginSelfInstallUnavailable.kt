package com.brirovio.accept

/**
 * There is no app store on this device and the `accept-installer` artifact is missing,
 * so the plugin cannot be installed.
 */
public data object PluginSelfInstallUnavailable : AcceptException("no app store on this device and the accept-installer artifact is missing")
