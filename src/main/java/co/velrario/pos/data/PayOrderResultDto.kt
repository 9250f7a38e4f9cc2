/*
 * Serializable payment result for an order, with amounts kept as strings and a missing status
 * decoded as null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class PayOrderResultDto(
    val id: String,
    val paid: Boolean,
    val paidAmount: String,
    val remaining: String,
    val status: String? = null,
)
