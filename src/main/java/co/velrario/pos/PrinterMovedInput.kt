/*
 * Holds two strings, from and to, as a kotlinx-serializable value.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class PrinterMovedInput(val from: String, val to: String)
