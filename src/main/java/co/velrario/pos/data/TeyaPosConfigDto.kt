/*
 * Holds the POS terminal settings decoded by kotlinx.serialization; any field but enabled may be
 * absent from the input and falls back to its default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaPosConfigDto(
    val enabled: Boolean,
    val terminalName: String? = null,
    val printSalesReceipt: Boolean = false,
    val reconnectRequired: Boolean = false,
    val askForTips: Boolean = false,
)
