/*
 * Serializable record of one receipt payment, with amount and method both kept as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptPaymentDto(
    val amount: String,
    val method: String
)
