/*
 * Serializable setup view: an optional branch id plus setup printers, which default to none.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class PrintSetupViewDto(val branchId: String? = null, val printers: List<SetupPrinterDto> = emptyList())
