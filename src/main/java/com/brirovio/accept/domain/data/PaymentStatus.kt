/*
 * Holds one payment's state, token, requested and settlement amounts with currencies, timestamps
 * and receipt link, all text except state.
 */
package com.brirovio.accept.domain.data

public data class PaymentStatus(
    val state: PaymentState,
    val paymentToken: String,
    val requestedAmount: String,
    val requestedCurrency: String,
    val settlementAmount: String,
    val settlementCurrency: String,
    val createdAt: String,
    val receiptUrl: String,
    val processedAt: String? = null,
)
