/*
 * Wraps a UUID as a DeviceIdentity whose id is that same UUID.
 */
package com.brirovio.accept.internal

import java.util.UUID

@JvmInline
internal value class PluginId(val value: UUID) : DeviceIdentity {
    override val id: UUID get() = value

    override fun toString(): String = "Plugin(value=$value)"
}
