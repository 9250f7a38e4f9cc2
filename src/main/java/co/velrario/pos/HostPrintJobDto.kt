/*
 * Serializable print job with its payload, target printer and optional lines, which default to
 * null.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class HostPrintJobDto(
    val id: String,
    val kind: String,
    val createdAt: String,
    val payload: PrintJobPayloadDto,
    val printer: HostPrinterDto,
    val lines: List<PrintLineDto>? = null
)
