/*
 * Holds the token and device UUID returned when auth starts; the UUID decodes through the
 * contextual UUID serializer.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("t212b4e56c87a")
@Serializable
data class SdkAuthInitResponse(val token: String, @Contextual val deviceId: UUID)
