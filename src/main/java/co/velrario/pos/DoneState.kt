package co.velrario.pos

import co.velrario.pos.data.PayMethod

/** The outcome of a finished sale, shown once the ticket is done. */
data class DoneState(
    val orderId: String,
    val publicId: String,
    val paid: Boolean,
    val total: String,
    val method: PayMethod? = null,           // how paid
    val cashGiven: String? = null,           // cash received
    val change: String? = null,              // change due
    val print: PrintStatus = PrintStatus.NONE,
    val printError: String? = null,
    val parked: Boolean = false,
    val appended: Boolean = false,
    val sentOnly: Boolean = false,
    val tip: String? = null,                 // formatted tip added
    val email: String? = null,               // customer e-mail for the receipt
    val teyaPaymentId: String? = null,       // set when paid via a Teya card reader
)
