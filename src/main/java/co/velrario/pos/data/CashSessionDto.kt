/*
 * Serializable snapshot of a cash session, keeping the opening time and opening float as plain
 * strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class CashSessionDto(
    val id: String,
    val status: String,
    val branchName: String,
    val openedAt: String,
    val openedBy: String,
    val openingFloat: String,
)
