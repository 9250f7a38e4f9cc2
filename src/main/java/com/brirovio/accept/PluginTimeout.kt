package com.brirovio.accept

/** Plugin did not respond in time. */
public data object PluginTimeout : AcceptException("plugin did not respond in time")
