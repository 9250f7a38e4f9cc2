/*
 * Serializable data holding a store and terminal's nullable identifiers and names.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class LinkTeyaBranchInput(
    val storeId: String?,
    val storeName: String?,
    val terminalId: String?,
    val terminalName: String?
)
