/*
 * Carries an order's fulfilment details for kotlinx serialization, with every field optional and
 * defaulting to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Backticks let the Kotlin keyword when serve as a property name.
 */
@Serializable
data class OrderFulfilmentDto(
    val `when`: String? = null,
    val at: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val pickupNumber: String? = null,
    val payLaterMethod: String? = null,
    val address: OrderAddressDto? = null,
)
