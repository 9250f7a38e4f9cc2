/*
 * Serializable receipt reply: result is required, while print status and error default to null
 * when absent.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaSalesReceiptDto(
    val result: String,
    val printStatus: String? = null,
    val error: String? = null,
)
