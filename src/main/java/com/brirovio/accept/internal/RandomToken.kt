/*
 * Inline wrapper presenting a UUID as a DeviceIdentity; toString prints it as Random(value=...).
 */
package com.brirovio.accept.internal

import java.util.UUID

@JvmInline
internal value class RandomToken(val uuid: UUID) : DeviceIdentity {
    override val id: UUID get() = uuid


    override fun toString(): String = "Random(value=$uuid)"
}
