package com.brirovio.accept

/** The plugin is already authenticated for this merchant; no activation is needed. */
public data object PluginAlreadyAuthenticated : AcceptException("plugin is already authenticated for this merchant; no activation needed")
