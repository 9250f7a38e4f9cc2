@file:JvmName("PrintHostServiceKt")

package co.velrario.pos

import android.content.Intent

/**
 * Starts and stops the print host foreground service. Failures are caught;
 * [startPrintHostService] reports whether the start request went through.
 */
fun startPrintHostService(): Boolean {
    val ctx = appContext
    // startForegroundService can throw when a background start is not allowed, and that case
    // returns false.
    return runCatching {
        ctx.startForegroundService(Intent(ctx, PrintHostService::class.java))
    }.isSuccess
}

fun stopPrintHostService() {
    runCatching { appContext.stopService(Intent(appContext, PrintHostService::class.java)) }
}
