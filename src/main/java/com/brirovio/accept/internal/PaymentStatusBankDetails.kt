/*
 * Serializable bank details of a payment status: a postponed flag plus an optional account that
 * defaults to null.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tf1d4f8757325")
public data class PaymentStatusBankDetails(
    public val postponed: Boolean,
    public val bankAccount: String? = null,
) {
    /**
     * The text deliberately names a different class than the Kotlin type.
     */
    override fun toString(): String =
        "SdkPaymentStatusGetResponseBankDetails(postponed=$postponed, bankAccount=$bankAccount)"
}
