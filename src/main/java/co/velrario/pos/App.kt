package co.velrario.pos

import androidx.activity.compose.BackHandler
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import co.velrario.pos.data.ApiClient
import co.velrario.pos.realtime.RealtimeClient
import kotlinx.coroutines.delay

/** Long enough for the splash's mark and logo animations (300 ms + 450 ms) to finish. */
private const val SPLASH_MS = 900L

/** Root of the app: one [PosViewModel] with the real client, store, printer, push and realtime feed. */
@Composable
fun App() {
    // Kept in the activity's ViewModelStore, so it outlives a configuration change.
    val activity = LocalContext.current as ComponentActivity
    val model = remember(activity) {
        ViewModelProvider(activity, viewModelFactory {
            initializer {
                val api = ApiClient(tokenStore = platformTokenStore())
                PosViewModel(api = api, realtime = RealtimeClient(tokens = { api.tokens.load() }))
            }
        })[PosViewModel::class.java]
    }
    val state = model.state.collectAsState()
    val splash = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        delay(SPLASH_MS)
        splash.value = false
    }
    // The push banner stays quiet while the withdraw tab is on screen.
    LaunchedEffect(model) { WithdrawVisibleFlow(model.state).collect(WithdrawVisibleCollector) }
    // Off once back has nothing left to undo and the exit is armed, so the second back leaves the app.
    BackHandler(enabled = state.value.screen == Screen.Pos && (state.value.canGoBack || !state.value.exitArmed)) { model.back() }
    MaterialTheme(colorScheme = velrarioColors) {
        Surface {
            AppContent(model, state, splash)
            CustomerDisplayHost(state.value)
        }
    }
}
