package co.velrario.pos

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Android: a second monitor.  The guest screen is driven by a DisplayManager listener in a
 * DisposableEffect.  Picks the first presentation-capable display and shows/hides the guest
 * screen as displays come and go.
 */
@Composable
fun CustomerDisplayHost(state: PosState) {
    // Only an Activity context is used; otherwise nothing is shown.
    val activity = LocalContext.current as? Activity ?: return
    val shown = remember { mutableStateOf(state) }
    // The guest screen holds this same state object, so it follows updates without being
    // recreated.
    shown.value = state
    DisposableEffect(activity) {
        val dm = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        var presentation: GuestScreen? = null

        fun refresh() {
            val target = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).firstOrNull()
            // Same display, or none before and none now, keeps the current screen.
            if (presentation?.display?.displayId == target?.displayId) return
            presentation?.dismiss(); presentation = null
            if (target != null) {
                // A failed show() is ignored; the screen is still kept so it can be dismissed later.
                presentation = GuestScreen(activity, target, shown).also { runCatching { it.show() } }
            }
        }

        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) { refresh() }
            override fun onDisplayRemoved(displayId: Int) { refresh() }
            // Only additions and removals change which display comes first.
            override fun onDisplayChanged(displayId: Int) {}
        }
        // Runs once before listening, so an already connected display is picked up.
        refresh()
        dm.registerDisplayListener(listener, null)
        // Unregistering first means no refresh can open a screen after dismissal.
        onDispose { dm.unregisterDisplayListener(listener); presentation?.dismiss() }
    }
}
