package co.velrario.pos

import kotlinx.coroutines.flow.MutableStateFlow

/** Shared holder of the latest print-host status. */
internal object PrintHostBus {
    /** null until a status has been set. */
    val status = MutableStateFlow<PrintHostStatus?>(null)
}
