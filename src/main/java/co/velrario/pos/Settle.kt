package co.velrario.pos

import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.PaymentShareInput

/**
 * Sealed, so any exhaustive when over Settle sees only Create and Pay.
 */
internal sealed interface Settle {
  data class Create(val input: CreateOrderInput) : Settle
  data class Pay(val orderId: String, val payments: List<PaymentShareInput>) : Settle
}
