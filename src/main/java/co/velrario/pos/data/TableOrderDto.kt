/*
 * Serializable table order record; any field with a default may be missing from decoded input and
 * then takes that default, such as UNPAID payment status.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TableOrderDto(
    val id: String,
    val publicId: String,
    val status: String,
    val total: String,
    val itemCount: Int = 0,
    val paid: Boolean = false,
    val paymentStatus: String = "UNPAID",
    val partySize: Int? = null,
    val mergedWith: List<String> = emptyList(),
)
