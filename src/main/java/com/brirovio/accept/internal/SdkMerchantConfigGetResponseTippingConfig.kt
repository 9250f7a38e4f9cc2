/*
 * Holds tipping settings from the merchant config response: the tip options as doubles and a
 * round-up flag.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "t22dba5d9a075")
internal data class SdkMerchantConfigGetResponseTippingConfig(
    val options: List<Double>,
    val roundUp: Boolean,
)
