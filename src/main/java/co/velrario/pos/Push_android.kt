package co.velrario.pos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager

/** The Android push host. */
fun platformPush(): PushHost = AndroidPush

/** Whether the app is currently in the foreground. */
@Volatile
var appInForeground: Boolean = false

/** The id of the push notification channel. */
const val PUSH_CHANNEL = "velrario"

/** Hook that asks the user for notification permission and reports the
 *  outcome. */
var askNotificationPermission: (suspend () -> Boolean)? = null

/**
 * Create the push notification channel (high importance, vibration and the
 * default notification sound). Idempotent: an existing channel is left alone.
 */
fun ensurePushChannel(context: Context) {
    // Without a NotificationManager no channel is created and nothing is reported.
    val nm = context.getSystemService(NotificationManager::class.java) ?: return
    // Android keeps a channel's importance and sound once created, so changing them here needs a
    // new id.
    if (nm.getNotificationChannel(PUSH_CHANNEL) != null) return
    nm.createNotificationChannel(
        NotificationChannel(PUSH_CHANNEL, "Velrario", NotificationManager.IMPORTANCE_HIGH).apply {
            enableVibration(true)
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build(),
            )
        },
    )
}

/** Intent extra key used when a notification opens the app. */
const val EXTRA_OPEN = "velrario_open"
