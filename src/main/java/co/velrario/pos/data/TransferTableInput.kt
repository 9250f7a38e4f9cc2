/*
 * Serializable input that carries only the destination table identifier, toTableId.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferTableInput(val toTableId: String)
