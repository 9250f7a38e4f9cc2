/*
 * Serializable input carrying only a party size, which decoding requires because it has no
 * default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TablePartyInput(
    val partySize: Int,
)
