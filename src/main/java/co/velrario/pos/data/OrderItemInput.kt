/*
 * Carries one order line as serializable data: a required quantity with an optional product,
 * combo, choices, note and takeaway flag.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Because of their defaults, every field except quantity may be left out when decoding.
 */
@Serializable
data class OrderItemInput(
    val productId: String? = null,
    val quantity: Int,
    val comboId: String? = null,
    val comboOptions: List<ComboComponentChoiceInput>? = null,
    val options: List<String>? = null,
    val note: String? = null,
    val takeaway: Boolean? = null
)
