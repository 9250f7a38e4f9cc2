package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** Request body for registering a push token. */
@Serializable
data class RegisterPushTokenBody(
    val token: String,
    val platform: String = "android",
    val deviceName: String? = null,
    val locale: String? = null,
)
