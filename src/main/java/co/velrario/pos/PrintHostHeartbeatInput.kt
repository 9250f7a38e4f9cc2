/*
 * Serializable heartbeat payload that identifies a print host; only hostId is required, and the
 * other fields default to null when absent.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class PrintHostHeartbeatInput(
    val hostId: String,
    val branchId: String? = null,
    val deviceName: String? = null,
    val localIp: String? = null,
    val appVersion: String? = null,
)
