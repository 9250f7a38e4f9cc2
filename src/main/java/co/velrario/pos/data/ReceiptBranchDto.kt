/*
 * Serializable branch details for a receipt, where only the name is required and address and phone
 * default to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptBranchDto(
    val name: String,
    val address: String? = null,
    val phone: String? = null,
)
