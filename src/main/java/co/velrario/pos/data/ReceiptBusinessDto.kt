/*
 * Serializable business details for a receipt; name is required, VAT number and company id default
 * to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptBusinessDto(
    val name: String,
    val vatNumber: String? = null,
    val companyId: String? = null,
)
