/*
 * Serializable VAT row for a receipt; net, vat and gross fall back to "0" when omitted.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptVatDto(
    val rate: String,
    val net: String = "0",
    val vat: String = "0",
    val gross: String = "0"
)
