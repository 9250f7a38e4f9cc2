/*
 * Serializable heartbeat payload; when decoded, a missing printers field becomes an empty list and
 * a missing activate field becomes false.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class PrintHostHeartbeatDto(
    val printers: List<LanPrinterDto> = emptyList(),
    val activate: Boolean = false,
)
