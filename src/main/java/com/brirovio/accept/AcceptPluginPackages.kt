/*
 * Names the production and sandbox plugin packages; ALL holds both in that order and cannot be
 * modified.
 */
package com.brirovio.accept

import java.util.Collections

public object AcceptPluginPackages {
    public const val PRODUCTION: String = "com.brirovio.accept.plugin"
    public const val SANDBOX: String = "com.brirovio.accept.plugin.sandbox"
    public val ALL: Set<String> = Collections.unmodifiableSet(linkedSetOf(PRODUCTION, SANDBOX))
}
