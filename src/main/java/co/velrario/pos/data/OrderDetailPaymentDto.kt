/*
 * Serializable order payment; amounts stay strings, and absent optional fields decode as null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderDetailPaymentDto(
    val amount: String,
    val method: String,
    val createdAt: String? = null,
    val provider: String? = null,
    val tip: String? = null,
)
