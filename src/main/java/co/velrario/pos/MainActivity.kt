/*
 * Hosts the Compose app and bridges system requests to it. In onCreate it installs suspend lambdas
 * that ask for Bluetooth, location and notification permission. Each stores a CompletableDeferred
 * in a field, launches the matching result launcher and suspends until that launcher's callback
 * completes and clears the deferred. Push taps reach PushBus through openFromPush from both
 * onCreate and onNewIntent, and onStart and onStop toggle appInForeground.
 */
package co.velrario.pos

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CompletableDeferred

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before any composition reads the store.
        appContext = applicationContext
        installDebugPrinterFakes(applicationContext)

        // A request already in flight is shared; otherwise a new one is launched.
        askBluetoothPermission = {
            bluetoothAnswer?.await() ?: run {
                val answer = CompletableDeferred<Boolean>()
                bluetoothAnswer = answer
                // The answer arrives later in the askBluetooth callback, which completes this
                // deferred and resumes every caller awaiting it.
                askBluetooth.launch(BLUETOOTH_PERMISSIONS)
                answer.await()
            }
        }
        askLocationPermission = {
            // A fresh answer unless one is already pending.
            locationAnswer?.await() ?: run {
                val answer = CompletableDeferred<Boolean>()
                locationAnswer = answer
                askLocation.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                answer.await()
            }
        }

        askNotificationPermission = {
            notifyAnswer?.await() ?: run {
                val answer = CompletableDeferred<Boolean>()
                notifyAnswer = answer
                askNotify.launch(Manifest.permission.POST_NOTIFICATIONS)
                answer.await()
            }
        }

        ensurePushChannel(this)
        openFromPush(intent)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContent { App() }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so later reads of intent see this one rather than the
        // launch intent.
        setIntent(intent)
        openFromPush(intent)
    }

    /** Hands the push notification's "velrario_open" extra to [PushBus], consuming it. */
    private fun openFromPush(intent: android.content.Intent?) {
        val token = intent?.getStringExtra("velrario_open") ?: return
        intent.removeExtra("velrario_open")
        PushBus.open.value = token
    }

    /** Tells the push code the app is in the foreground; cleared in onStop. */
    override fun onStart() {
        super.onStart()
        appInForeground = true
    }

    override fun onStop() {
        appInForeground = false
        super.onStop()
    }

    private var bluetoothAnswer: CompletableDeferred<Boolean>? = null
    private var locationAnswer: CompletableDeferred<Boolean>? = null
    private var notifyAnswer: CompletableDeferred<Boolean>? = null

    /**
     * Registered as field initialisers, so the launchers exist before the activity reaches the
     * started state, as the result API requires.
     */
    private val askLocation =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            locationAnswer?.complete(granted)
            // A completed deferred returns at once from await, so leaving it set would make every
            // later ask return this first answer without showing the dialog.
            locationAnswer = null
        }

    private val askNotify =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            notifyAnswer?.complete(granted)
            notifyAnswer = null
        }

    private val askBluetooth =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            bluetoothAnswer?.complete(result.isNotEmpty() && result.values.all { it })
            bluetoothAnswer = null
        }
}
