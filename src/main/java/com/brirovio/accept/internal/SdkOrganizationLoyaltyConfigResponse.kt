package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Loyalty configuration of the merchant's organization as seen by the SDK.
 *
 * @property applePrivateKeyPem PEM-encoded Apple private key, or null.
 * @property googleKeys Google key map.
 */
@Serializable
@SerialName("te987dede4c86")
data class SdkOrganizationLoyaltyConfigResponse(
    val applePrivateKeyPem: String?,
    val googleKeys: Map<String, String>
)
