/*
 * Serializable holder for one optional station id, null unless supplied.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ReprintKitchenInput(
    val stationId: String? = null
)
