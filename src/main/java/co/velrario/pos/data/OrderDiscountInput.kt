/*
 * Holds discount input fields for serialization; reason must always be given, kind defaults to
 * DISCOUNT and every other field to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderDiscountInput(
    val kind: String = "DISCOUNT",
    val discountId: String? = null,
    val code: String? = null,
    val type: String? = null,
    val value: String? = null,
    val reason: String,
    val managerPin: String? = null,
    val itemId: String? = null,
    val itemIndex: Int? = null,
)
