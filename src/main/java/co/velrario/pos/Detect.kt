package co.velrario.pos

/**
 * Printer model detection state.
 *
 * [Asking] while the lookup is running, [Answer] once it has finished; the model and
 * info in an answer may be null.
 */
sealed interface Detect {
    /**
     * A data object, so every Asking compares equal and prints its name.
     */
    data object Asking : Detect

    data class Answer(
        val model: String?,
        val info: PrinterModelInfo?,
    ) : Detect
}
