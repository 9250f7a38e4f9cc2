package co.velrario.pos

/** How a tap-to-pay attempt ended: paid with a token, not paid, or not ready to take a card. */
sealed interface BrirovioOutcome {
    data class Paid(val token: String) : BrirovioOutcome
    data class NotPaid(val message: String) : BrirovioOutcome
    data class NotReady(val message: String) : BrirovioOutcome
}
