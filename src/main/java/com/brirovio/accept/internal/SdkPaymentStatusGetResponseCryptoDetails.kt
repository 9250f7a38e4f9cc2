/*
 * Serializable crypto details of a payment status. postponed and networkFee are required, while
 * the wallet, chain transaction and confirmation-count fields default to null when absent.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t855cbb89fd37")
internal data class SdkPaymentStatusGetResponseCryptoDetails(
    val postponed: Boolean,
    val networkFee: Double,
    val walletAddress: String? = null,
    val chainTransactionId: String? = null,
    val confirmationsReceived: Int? = null,
    val confirmationsRequired: Int? = null,
)
