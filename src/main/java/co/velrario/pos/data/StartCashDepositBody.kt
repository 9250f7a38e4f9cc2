/*
 * Serializable request body whose only field is the device identifier, as a string.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class StartCashDepositBody(val deviceId: String)
