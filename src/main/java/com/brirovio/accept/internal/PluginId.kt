package com.brirovio.accept.internal

import java.util.UUID

@JvmInline
internal value class PluginId(override val value: UUID) : ServiceMarker {
    /**
     * Prints the wrapped UUID under the label Plugin.
     */
    override fun toString(): String = "Plugin(value=$value)"
}
