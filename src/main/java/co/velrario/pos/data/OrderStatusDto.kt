/*
 * Serializable pairing of an order id with its status, both as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable data class OrderStatusDto(val id: String, val status: String)
