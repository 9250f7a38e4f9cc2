/*
 * Cash-withdrawal form fields with a derived amount and a validity check.
 */
package co.velrario.pos

/** Cash-withdrawal form state (pure). */
data class WithdrawForm(
    val deviceId: String? = null,
    val amount: String = "",
    val reason: String = "PAYROLL",
    val note: String = "",
) {
    /**
     * " 500 " yields 500; "0", "-5" or "5.5" yield null.
     */
    val amountCzk: Int? get() = amount.trim().toIntOrNull()?.takeIf { it > 0 }
    /**
     * A note is needed only when reason is OTHER.
     */
    val valid: Boolean get() = deviceId != null && amountCzk != null &&
        (reason != "OTHER" || note.isNotBlank())
}
