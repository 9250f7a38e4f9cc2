package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys decode without error.
 */
@Serializable
@SerialName("t01b519ab7ac3")
public data class PaymentCardDetails(
    @SerialName("t19a5e45e3974")
    val brand: String? = null,
    @SerialName("t0b78aec6019c")
    val last4: String? = null,
    @SerialName("t19ace47474f0")
    val authorizationCode: String? = null,
    @SerialName("t15c6150a6e41")
    val responseCode: String? = null,
    @SerialName("t23b8bd6936d1")
    val dedicatedFileName: String? = null,
    @SerialName("t28e71a356e9c")
    val applicationName: String? = null,
) {
    /**
     * Prints every field, authorizationCode included, under the name
     * SdkPaymentStatusGetResponseCardDetails.
     */
    override fun toString(): String =
        "SdkPaymentStatusGetResponseCardDetails(brand=$brand, last4=$last4, authorizationCode=$authorizationCode" +
            ", responseCode=$responseCode, dedicatedFileName=$dedicatedFileName, applicationName=$applicationName)"
}
