package co.velrario.pos

// One printer scan: whether one is running, and the printer hosts it has
// found so far.
data class PrinterScan(
    val scanning: Boolean = false,
    val found: List<String> = emptyList(),
    /** This device's local IP. */
    val localIp: String? = null,
)
