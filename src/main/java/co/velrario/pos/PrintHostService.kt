/*
 * Runs the kitchen print host inside a foreground service: onCreate sets the app context, posts
 * the ongoing notification, takes a partial wake lock and a Wi-Fi lock, then builds the host.
 * startHost picks device or user credentials depending on whether a bound device record is stored,
 * wires a RealtimeClient and an ApiClient into KitchenPrintHost, and starts both in one supervised
 * coroutine scope. Status updates flow to PrintHostBus and refresh the notification under a single
 * id. The activation callback rebuilds the host with the new credentials, and the revocation
 * callback clears the stored device and stops the service; onDestroy stops the host, cancels the
 * scope and releases both locks.
 */
package co.velrario.pos

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import co.velrario.pos.data.ApiClient
import co.velrario.pos.realtime.RealtimeClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The print host as a foreground Android service, holding a wake lock and a
 * Wi-Fi lock while it runs.
 */
class PrintHostService : Service() {
    /**
     * Replaced on each startHost call; the activation restart stops the previous host through this
     * field before building a new one.
     */
    private var host: KitchenPrintHost? = null
    /**
     * Shared by the host and the realtime client, so cancelling it ends both together.
     */
    private var scope: CoroutineScope? = null
    private var wake: PowerManager.WakeLock? = null
    private var wifi: WifiManager.WifiLock? = null

    override fun onCreate() {
        super.onCreate()
        // Set first so any code reached from here that reads appContext sees this context.
        appContext = applicationContext
        installDebugPrinterFakes(applicationContext)
        // Entered at once in onCreate, since a service started with startForegroundService must
        // call startForeground promptly.
        startInForeground(notification(tr("Đang chờ phiếu bếp")))
        holdLocks()
        startHost()
    }

    /**
     * Also called again after on-device activation to restart the host with
     * the new device credentials.
     */
    private fun startHost() {
        val store = platformStore()
        // A SupervisorJob keeps one failing child coroutine from cancelling its siblings; the
        // field is set before the host exists so the restart can cancel it.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { this.scope = it }
        val userTokens = platformTokenStore()
        val stored = loadPrintHostDevice(store)
        // Decided once per startHost call, so switching modes after activation needs the restart
        // below.
        val deviceBound = stored != null
        // Reads the stored device token afresh on every call.
        val deviceAuth: () -> String? = { loadPrintHostDevice(store)?.token }
        // A device-bound host connects to the socket as a device.
        val realtime = if (deviceBound) {
            RealtimeClient(
                tokens = deviceAuth,
                authScheme = "Device",
            )
        } else {
            RealtimeClient(
                tokens = userTokens::load,
            )
        }
        val host = KitchenPrintHost(
            api = if (deviceBound) {
                // The device token is read per request, not captured once.
                ApiClient(
                    tokenStore = DeviceTokenStore(deviceAuth),
                    deviceScreen = "Device",
                )
            } else {
                ApiClient(
                    tokenStore = userTokens,
                )
            },
            local = platformPrinter(),
            branchId = { store.get("print_host_branch") },
            documentLocale = { store.get("print_host_locale") },
            onStatus = { status ->
                PrintHostBus.status.value = status
                val note = status.lastError?.let { tr("Lỗi: {0}", it) }
                    ?: tr("Đã in {0} phiếu", status.printed.toString())
                getSystemService(NotificationManager::class.java)
                    ?.notify(NOTIFICATION_ID, notification(note))
            },
            realtime = realtime,
            hostId = { stored?.id ?: printHostId(store) },
            deviceName = {
                stored?.name ?: platformPush().deviceName.takeUnless(String::isBlank)
            },
            device = deviceBound,
            onRevoked = {
                savePrintHostDevice(store, null)
                store.put("print_host", null)
                PrintHostBus.status.value = PrintHostStatus(
                    lastError = tr("Mã máy chủ in đã bị thu hồi — kích hoạt lại trong More → Máy in"),
                )
                stopSelf()
            },
            onActivated = if (!deviceBound) {
                { activation ->
                    savePrintHostDevice(
                        store,
                        PrintHostDevice(
                            token = activation.token,
                            id = activation.device.id,
                            name = activation.device.name,
                        ),
                    )
                    // Keep the previous counts and only set the notice.
                    val before = PrintHostBus.status.value ?: PrintHostStatus()
                    PrintHostBus.status.value = before.copy(
                        notice = tr("Đã kích hoạt máy chủ in {0}", activation.device.name.orEmpty()),
                    )
                    // Restart on the main thread, outside this callback.
                    Handler(Looper.getMainLooper()).post {
                        // The old host and scope stop first, then startHost reads the newly saved
                        // device and rebuilds in device mode.
                        this.host?.stop()
                        this.scope?.cancel()
                        startHost()
                    }
                    // Ends the lambda with Unit rather than the Boolean that post returns.
                    Unit
                }
            } else {
                // A device-bound host gets no activation callback.
                null
            },
        )
        // The host starts in the same scope as the realtime client, before the field and the
        // realtime start.
        host.start(scope)
        this.host = host
        realtime.start(scope)
        // Publishes an empty status only when nothing was published yet, keeping counts from an
        // earlier run.
        PrintHostBus.status.value = PrintHostBus.status.value ?: PrintHostStatus()
    }

    /**
     * START_STICKY while the print host is enabled, so the system restarts
     * the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any value other than "1", including a missing one, stops the service.
        if (platformStore().get("print_host") != "1") {
            stopSelf()
            return START_NOT_STICKY
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        host?.stop()
        scope?.cancel()
        // Checks isHeld before release, and runCatching swallows errors so the Wi-Fi release and
        // super.onDestroy still run.
        runCatching { wake?.takeIf { it.isHeld }?.release() }
        runCatching { wifi?.takeIf { it.isHeld }?.release() }
        super.onDestroy()
    }

    private fun holdLocks() {
        val power = getSystemService(PowerManager::class.java)
        @Suppress("DEPRECATION")
        wake = power?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "velrario:print-host")
            ?.apply { setReferenceCounted(false); acquire() }
        @Suppress("DEPRECATION")
        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        wifi = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "velrario:print-host")
            .apply { setReferenceCounted(false); acquire() }
    }

    private fun startInForeground(n: Notification) {
        // From API 34 a foreground service type must be given; special use is passed here.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(
                NOTIFICATION_ID,
                n,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            )
        } else {
            startForeground(NOTIFICATION_ID, n)
        }
    }

    private fun notification(text: String): Notification {
        val channelId = CHANNEL
        val nm = getSystemService(NotificationManager::class.java)
        // Checked on every call, so the channel is created once and later status updates reuse it.
        if (nm?.getNotificationChannel(channelId) == null) {
            nm?.createNotificationChannel(
                NotificationChannel(channelId, tr("Máy chủ in"), NotificationManager.IMPORTANCE_LOW),
            )
        }
        // With request code 0, each notification reuses the same PendingIntent, which opens
        // MainActivity without stacking a second copy when it is already on top.
        val open = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return Notification.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(tr("Velrario đang in phiếu bếp"))
            .setContentText(text)
            .setOngoing(true)
            .setContentIntent(open)
            .build()
    }

    companion object {
        private const val CHANNEL = "print_host"
        /**
         * Shared by startForeground and the status updates, so notify replaces the foreground
         * notification rather than adding another.
         */
        private const val NOTIFICATION_ID = 4711
    }
}
