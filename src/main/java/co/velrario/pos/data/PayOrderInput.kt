/*
 * Serializable input holding the list of payment shares that pay an order.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class PayOrderInput(val payments: List<PaymentShareInput>)
