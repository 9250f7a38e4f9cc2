package co.velrario.pos

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Platform push hand-offs that outlive the Compose tree (one instance, read by
 * the UI): the push token, messages received while the app was already open,
 * and which screen a tap asks for.
 *
 * Nothing is persisted here.
 */
object PushBus {
    /** Registration token, null until known. */
    val token = MutableStateFlow<String?>(null)
    /** Every message received while the app is open. */
    val received = MutableSharedFlow<Map<String, String>>(extraBufferCapacity = 16)
    /** The screen a push asks to open, e.g. "withdraw-approve" or "withdraw-mine". */
    val open = MutableStateFlow<String?>(null)
    /** Whether the withdraw banner is currently shown. */
    val withdrawVisible = MutableStateFlow(false)
}
