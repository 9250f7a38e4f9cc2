/*
 * Serializable input carrying two optional print flags, each null when omitted.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaPrintInput(
    val printReceipt: Boolean? = null,
    val printSalesReceipt: Boolean? = null,
)
