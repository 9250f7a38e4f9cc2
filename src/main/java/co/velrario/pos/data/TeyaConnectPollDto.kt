/*
 * Serializable holder for the single status string a connect poll returns.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Status has no default, so decoding fails when the field is absent.
 */
@Serializable
data class TeyaConnectPollDto(val status: String)
