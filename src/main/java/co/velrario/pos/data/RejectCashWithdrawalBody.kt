/*
 * Serializable body for rejecting a cash withdrawal, with an optional note that defaults to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class RejectCashWithdrawalBody(
    val note: String? = null,
)
