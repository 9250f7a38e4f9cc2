/*
 * Serializable refund-slip request: order ID and refund key are required, while branch is optional
 * and null by default.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class PrintTeyaRefundSlipInput(
    val orderId: String,
    val refundKey: String,
    val branchId: String? = null
)
