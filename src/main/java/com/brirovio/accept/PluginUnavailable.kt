package com.brirovio.accept

/** The plugin is unavailable or not installed. */
public data object PluginUnavailable :
    AcceptException("plugin unavailable or not installed")
