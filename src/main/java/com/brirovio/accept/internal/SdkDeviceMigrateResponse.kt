package com.brirovio.accept.internal

import java.util.UUID

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response of the device migrate call: the new token and the device id. */
@Serializable
@SerialName("tc30919051cda")
internal data class SdkDeviceMigrateResponse(
    val token: String,
    @Contextual val deviceId: UUID,
)
