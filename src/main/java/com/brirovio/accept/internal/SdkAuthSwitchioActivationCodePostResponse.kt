package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response body holding a Switchio activation code.
 */
@Serializable
@SerialName("t6197293b9cc8")
internal data class SdkAuthSwitchioActivationCodePostResponse(
    val activationCode: String,
)
