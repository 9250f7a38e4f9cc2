package co.velrario.pos

import android.content.Context

/** Installs no printer fakes; this is a no-op. */
fun installDebugPrinterFakes(context: Context) {
}
