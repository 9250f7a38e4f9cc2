/*
 * Shift-check summary of order counts and device statuses; missing fields decode to zero or
 * NOT_CONFIGURED.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ShiftChecksDto(
    val openOrders: Int = 0,
    val unpaidOpenOrders: Int = 0,
    val parkedOrders: Int = 0,
    val cardTerminal: String = "NOT_CONFIGURED",
    val printer: String = "NOT_CONFIGURED"
)
