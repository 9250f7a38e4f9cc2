/*
 * Serializable order discount; every field may be omitted, and a missing amount decodes as "0".
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderDiscountDto(
    val kind: String? = null,
    val name: String? = null,
    val reason: String? = null,
    val itemId: String? = null,
    val amount: String = "0",
)
