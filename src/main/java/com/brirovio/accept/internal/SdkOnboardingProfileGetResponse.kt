/*
 * Deserializes a response body holding one optional data field, which stays null when the payload
 * omits it.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tc96869f6fa1f")
internal data class SdkOnboardingProfileGetResponse(
    val data: SdkOnboardingProfileGetResponseData? = null,
)
