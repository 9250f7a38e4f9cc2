/*
 * Serializable sales-receipt request whose manual flag and branch are both optional and null by
 * default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class PrintTeyaSalesReceiptInput(
    val manual: Boolean? = null,
    val branchId: String? = null
)
