/*
 * Serializable line item of an order detail; money values are kept as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from input take their defaults, such as "0" for discount and packaging fee.
 */
@Serializable
data class OrderDetailItemDto(
    val id: String,
    val productId: String? = null,
    val title: String,
    val quantity: Int,
    val total: String,
    val note: String? = null,
    val discountAmount: String = "0",
    val packagingFee: String = "0",
    val takeaway: Boolean = false,
)
