/*
 * Serializable quote line pairing an integer key and quantity with gross amounts carried as
 * strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteLineDto(
    val key: Int,
    val quantity: Int,
    val unitGross: String,
    val gross: String,
    val grossAfter: String,
)
