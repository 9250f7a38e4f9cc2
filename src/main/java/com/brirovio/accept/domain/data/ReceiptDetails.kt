/*
 * Carries optional receipt fields from a card transaction, each nullable and null by default.
 */
package com.brirovio.accept.domain.data

public data class ReceiptDetails(
    val merchantId: String? = null,
    val terminalId: String? = null,
    val cardBrand: String? = null,
    val appLabel: String? = null,
    val aid: String? = null,
    val maskedPan: String? = null,
    val responseCode: String? = null,
    val transactionTimestamp: String? = null,
) {
    /**
     * Folds all eight fields in declaration order with multiplier 31, and a null field adds 0.
     * Equals stays compiler-generated over the same fields, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = merchantId?.hashCode() ?: 0
        result = 31 * result + (terminalId?.hashCode() ?: 0)
        result = 31 * result + (cardBrand?.hashCode() ?: 0)
        result = 31 * result + (appLabel?.hashCode() ?: 0)
        result = 31 * result + (aid?.hashCode() ?: 0)
        result = 31 * result + (maskedPan?.hashCode() ?: 0)
        result = 31 * result + (responseCode?.hashCode() ?: 0)
        result = 31 * result + (transactionTimestamp?.hashCode() ?: 0)
        return result
    }
}
