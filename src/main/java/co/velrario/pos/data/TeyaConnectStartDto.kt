/*
 * Serializable user code and verification URI to display, with optional full link and QR code, and
 * defaulted expiry and poll interval.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaConnectStartDto(
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String? = null,
    val qrCode: String? = null,
    val expiresIn: Int = 600,
    val interval: Int = 5,
)
