/*
 * Holds one serializable flag that says whether a receipt is printed automatically.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class AutoPrintInput(val autoPrintReceipt: Boolean)
