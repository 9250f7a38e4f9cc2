package co.velrario.pos

/**
 * A printer the tablet can see, with the route it was found on. `looksLikePrinter` is
 * a hint about whether the device appears to be a printer.
 */
data class AttachedPrinter(
    val route: PrinterRoute,
    val address: String,
    val name: String,
    val looksLikePrinter: Boolean = false,
)
