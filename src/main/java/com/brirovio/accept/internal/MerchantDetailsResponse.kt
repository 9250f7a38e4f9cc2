/*
 * Serializable merchant details with address, city, country and legal name; only addressLine2 may
 * be null, and countryId uses a contextual serializer.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tb23af5512b22")
data class MerchantDetailsResponse(
    val addressLine1: String,
    val addressLine2: String?,
    val city: String,
    @Contextual val countryId: Country,
    val legalName: String
) {
    /**
     * Lists every field in declaration order.
     */
    override fun toString(): String =
        "SdkPaymentStatusGetResponseMerchantDetails(addressLine1=$addressLine1, addressLine2=$addressLine2, city=$city" +
            ", countryId=$countryId, legalName=$legalName)"
}
