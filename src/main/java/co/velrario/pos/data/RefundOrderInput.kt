/*
 * Carries the input for refunding an order, encoded and decoded through kotlinx.serialization.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if reason, method or idempotencyKey is missing, because only those properties
 * have no default.
 */
@Serializable
data class RefundOrderInput(
  val amount: String? = null,
  val items: List<RefundLineInput>? = null,
  val reason: String,
  val note: String? = null,
  val method: PayMethod,
  val idempotencyKey: String,
  val managerPin: String? = null,
  val confirmManualGatewayRefund: Boolean? = null,
)
