package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Online sipariş durumu.
 *
 *  - paused/pausedUntil → sipariş almayı durdurma ve bitiş zamanı
 *  - indefinite         → durdurma süresiz
 *  - accepting          → yeni sipariş alıyor mu
 */
@Serializable
data class OnlineOrderingStateDto(
    val paused: Boolean = false,
    val pausedUntil: String? = null,
    val indefinite: Boolean = false,
    val accepting: Boolean = true
)
