/*
 * Serializable result that pairs two OrderDetailDto values, named source and newOrder.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class SplitOrderResultDto(val source: OrderDetailDto, val newOrder: OrderDetailDto)
