/*
 * Serializable status snapshot where every field has a default, so missing keys decode as not
 * ready, production, no connection and empty lists.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeyaStatusDto(
    val platformReady: Boolean = false,
    val environment: String = "production",
    val connection: TeyaConnectionDto? = null,
    val branches: List<TeyaBranchLinkDto> = emptyList(),
    val refundsAttention: List<TeyaRefundAttentionDto> = emptyList(),
)
