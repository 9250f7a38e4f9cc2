/*
 * Serializable receipt discount with an optional name and a required amount held as a string.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptDiscountDto(
    val name: String? = null,
    val amount: String,
)
