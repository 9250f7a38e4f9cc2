package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Yazıcı cihazın POS cihazına gönderdiği sonuç payload'ı.
 */
@Serializable
data class PrinterRemoteResultInput(
    val hostId: String,
    val deviceName: String? = null,
    val localIp: String? = null,
    val found: List<String>? = null,
    val ok: Boolean? = null,
    val error: String? = null,
)
