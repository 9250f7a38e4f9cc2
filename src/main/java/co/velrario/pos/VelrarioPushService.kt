/*
 * Receives Firebase Cloud Messaging callbacks. A new token is stored in PushBus.token, and every
 * incoming data map is emitted on PushBus.received before any notification decision is made. A
 * system notification follows only when the foreground-and-visible-prompt check fails and a title
 * can be found. show then checks the permission, builds a tap intent back to MainActivity and
 * posts the notification.
 */
package co.velrario.pos

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** FCM delivery point: hands the token and every data message to [PushBus], and
 *  shows a system notification unless the app is in the foreground with the
 *  withdrawal prompt already visible. */
class VelrarioPushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushBus.token.value = token
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        PushBus.received.tryEmit(data)
        // The prompt already on screen covers this push; no second banner.
        if (appInForeground && PushBus.withdrawVisible.value) return
        val notification = message.notification
        // The data payload takes precedence over the notification payload; with no title from
        // either, nothing is shown, although the data was already emitted above.
        val title = data["title"] ?: notification?.title ?: return
        val body = data["body"] ?: notification?.body ?: ""
        show(title, body, data["open"], data["withdrawalId"] ?: title)
    }

    private fun show(title: String, body: String, open: String?, key: String) {
        // Android 13+ needs the runtime notification permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return
        ensurePushChannel(this)
        val intent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP delivers the tap to an existing MainActivity on top of the stack instead
            // of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (open != null) putExtra("velrario_open", open)
        }
        // The key's hash serves as both the request code and the notification id, so a later push
        // with the same withdrawalId (or the same title) replaces the earlier banner and, through
        // FLAG_UPDATE_CURRENT, its tap extras.
        val pending = PendingIntent.getActivity(
            this, key.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, "velrario")
            .setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        getSystemService(NotificationManager::class.java)?.notify(key.hashCode(), notification)
    }
}
