package co.velrario.pos

import android.content.Intent

// Packages of the card-terminal app, tried in this order.
private val TERMINAL_PACKAGES = listOf("com.teya.terminal.optimized", "com.teya.terminal")

/**
 * Bring the card-terminal app to the foreground to take a card payment. Returns true if an
 * installed terminal app was found and launched, false if none is installed or launching fails.
 */
fun openCardTerminalApp(): Boolean {
    // Any exception thrown while looking up or launching the app ends up as false.
    return runCatching {
        val context = appContext
        val pm = context.packageManager
        // The first package in list order that has a launch intent wins. This return leaves the
        // whole function from inside the inline lambda.
        val launch = TERMINAL_PACKAGES.firstNotNullOfOrNull { pm.getLaunchIntentForPackage(it) }
            ?: return false
        // NEW_TASK because the caller is the app context, not an Activity.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    }.getOrDefault(false)
}
