/*
 * Serializable result of emailing a receipt; absent fields decode as sent true, empty recipient.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class EmailReceiptResultDto(
    val sent: Boolean = true,
    val to: String = "",
)
