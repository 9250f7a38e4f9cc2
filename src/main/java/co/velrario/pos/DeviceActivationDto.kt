package co.velrario.pos

import kotlinx.serialization.Serializable

/** Result of a device activation: the token, the device and, optionally, the tenant. */
@Serializable
data class DeviceActivationDto(
    val token: String,
    val device: ActivatedDeviceDto,
    val tenant: ActivatedTenantDto? = null,
)
