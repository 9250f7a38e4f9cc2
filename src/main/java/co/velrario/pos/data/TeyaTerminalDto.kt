/*
 * Serializable terminal record, where serialNumber is null when absent during decoding.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaTerminalDto(
    val terminalId: String,
    val name: String,
    val serialNumber: String? = null,
)
