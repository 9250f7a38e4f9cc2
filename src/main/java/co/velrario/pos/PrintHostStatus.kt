/*
 * Print host counts, last error and notice, published via PrintHostBus.
 */
package co.velrario.pos

data class PrintHostStatus(
    val printed: Int = 0,
    val failed: Int = 0,
    val lastError: String? = null,
    val lastAt: String? = null,
    val notice: String? = null,
)
