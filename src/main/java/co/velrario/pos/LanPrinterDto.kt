/*
 * Serializable record of a LAN printer: its id, its name, and an address that may be left out.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class LanPrinterDto(
    val id: String,
    val name: String,
    val address: String? = null,
)
