package co.velrario.pos

import kotlinx.coroutines.sync.Semaphore

// Probe one LAN candidate for a printer, holding a permit from [gate] while
// the probe runs. Returns [ip] if a printer answered, otherwise null.
internal suspend fun probeLanPrinter(gate: Semaphore, ip: String, port: Int): String? {
    // Acquired outside try, so finally never releases a permit it never took.
    gate.acquire()
    return try {
        if (probePrinter(ip, port)) ip else null
    } finally {
        gate.release()
    }
}
