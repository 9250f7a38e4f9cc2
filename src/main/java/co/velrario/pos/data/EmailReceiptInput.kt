/*
 * Serializable input whose single recipient field is optional and is null when omitted.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class EmailReceiptInput(val to: String? = null)
