package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Which receipts a printer takes: kitchen tickets, cashier receipts and QR orders.
 */
@Serializable
data class PrinterRouteAssignmentInput(
    val branchId: String? = null,
    val printerId: String,
    val kitchen: Boolean,
    val cashier: Boolean,
    val qr: Boolean,
)
