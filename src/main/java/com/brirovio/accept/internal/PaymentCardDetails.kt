/*
 * Serializable card result record with an opaque serial name. Every field defaults to null, so
 * keys missing from the payload still decode.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t01b519ab7ac3")
public data class PaymentCardDetails(
    val brand: String? = null,
    val last4: String? = null,
    val authorizationCode: String? = null,
    val responseCode: String? = null,
    val dedicatedFileName: String? = null,
    val applicationName: String? = null,
) {
    /**
     * The printed name differs from the class name, so log output shows
     * SdkPaymentStatusGetResponseCardDetails rather than PaymentCardDetails.
     */
    override fun toString(): String =
        "SdkPaymentStatusGetResponseCardDetails(brand=$brand, last4=$last4, authorizationCode=$authorizationCode" +
            ", responseCode=$responseCode, dedicatedFileName=$dedicatedFileName, applicationName=$applicationName)"
}
