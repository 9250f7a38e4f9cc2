/*
 * Serializable auth-init body with a device UUID, which needs a contextual serializer, and
 * optional brand and model.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tc7b1ddea05e1")
internal data class SdkAuthInitRequest(
    val deviceId: @Contextual UUID,
    val brand: String? = null,
    val model: String? = null
)
