/*
 * Models a receipt for kotlinx.serialization, with money kept as strings and the business, branch,
 * items, discount, VAT lines and payments in nested DTOs.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be in the input or decoding fails; absent fee and total fields read
 * as "0" and type as "DINE_IN".
 */
@Serializable
data class ReceiptDto(
    val business: ReceiptBusinessDto,
    val branch: ReceiptBranchDto? = null,
    val publicId: String,
    val callNumber: Int? = null,
    val type: String = "DINE_IN",
    val currency: String,
    val tableName: String? = null,
    val customerName: String? = null,
    val createdAt: String,
    val items: List<ReceiptItemDto>,
    val subTotal: String = "0",
    val discount: ReceiptDiscountDto? = null,
    val discountAmount: String = "0",
    val deliveryFee: String = "0",
    val packagingFee: String = "0",
    val rounding: String = "0",
    val vatBreakdown: List<ReceiptVatDto> = emptyList(),
    val vatTotal: String,
    val total: String,
    val payments: List<ReceiptPaymentDto> = emptyList(),
    val change: String? = null,
)
