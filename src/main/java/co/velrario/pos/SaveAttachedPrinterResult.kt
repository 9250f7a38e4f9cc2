/*
 * Serializable result holding a print setup and an optional device activation.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class SaveAttachedPrinterResult(
    val setup: PrintSetupViewDto,
    val activation: DeviceActivationDto? = null,
)
