/*
 * Serializable organization config response, in which only loyaltyConfig may be null; the boolean
 * and the URL are required.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t3d473509bbbf")
internal data class SdkOrganizationConfigGetResponse(
    val canInitiatePaymentInCompanion: Boolean,
    val loyaltyConfig: SdkOrganizationLoyaltyConfigResponse?,
    val customListingUrl: String,
)
