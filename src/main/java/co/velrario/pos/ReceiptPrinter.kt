package co.velrario.pos

/**
 * Platform port for printing receipt lines.
 */
interface ReceiptPrinter {
    /** Whether a printer is available. */
    suspend fun available(): Boolean

    /** Print the given lines. */
    suspend fun print(lines: List<PrintLine>)
}
