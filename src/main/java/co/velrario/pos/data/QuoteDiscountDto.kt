/*
 * Serializable quote discount record: amount kept as text, kind and name optional, defaulting to
 * null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteDiscountDto(
    val amount: String,
    val kind: String? = null,
    val name: String? = null,
)
