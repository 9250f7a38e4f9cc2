/*
 * Serializable input carrying a single printer address string to update.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePrinterAddressInput(val address: String)
