package co.velrario.pos

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object AndroidPush : PushHost {
    override val platform = "android"

    // `Build.MANUFACTURER` + `MODEL` as the human label for this device; a blank manufacturer
    // collapses to the model.
    override val deviceName: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    // Resolves to null when the token task fails or Firebase is not initialised.
    override suspend fun token(): String? = suspendCancellableCoroutine { cont ->
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> cont.resume(if (task.isSuccessful) task.result else null) }
        } catch (e: IllegalStateException) {
            cont.resume(null)
        }
    }

    override suspend fun askPermission(): Boolean {
        // Below API 33, notifications need no runtime permission, so they count as granted.
        if (Build.VERSION.SDK_INT < 33) return true
        val granted = ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) return true
        // With no prompt callback set, the permission is reported as denied without asking.
        val ask = askNotificationPermission ?: return false
        return ask()
    }

    /**
     * Always false, whatever the token or permission state.
     */
    override val enabled: Boolean
        get() = false
}
