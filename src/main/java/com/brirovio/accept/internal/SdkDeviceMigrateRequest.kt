/*
 * Request body holding a single device UUID, which needs a contextual UUID serializer registered
 * at runtime.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t0ec3c30261a0")
internal data class SdkDeviceMigrateRequest(
    @Contextual
    val deviceId: UUID,
)
