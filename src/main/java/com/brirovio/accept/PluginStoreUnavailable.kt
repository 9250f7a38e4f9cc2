package com.brirovio.accept

/** No supported app store is installed on this device. */
public data object PluginStoreUnavailable : AcceptException("no supported app store is installed on this device")
