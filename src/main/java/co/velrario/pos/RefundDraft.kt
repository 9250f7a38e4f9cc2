/*
 * Immutable refund data; needsManualConfirm defaults to false unless set explicitly.
 */
package co.velrario.pos

data class RefundDraft(
    val orderId: String,
    val key: String,
    val needsManualConfirm: Boolean = false,
)
