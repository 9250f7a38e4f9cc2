/*
 * Serializable record of one cash movement, with its amount kept as text.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CashMovementInput(val type: String, val amount: String, val reason: String)
