/*
 * Shows the point-of-sale state to the customer on a second display, using a Compose view inside
 * an Android Presentation. The caller owns the MutableState<PosState> and this class only reads
 * it. The host activity supplies the owners that Compose looks up in the view tree.
 */
package co.velrario.pos

import android.app.Activity
import android.app.Presentation
import android.os.Bundle
import android.view.Display
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

class GuestScreen(
    private val activity: Activity,
    display: Display,
    private val state: MutableState<PosState>
) : Presentation(activity, display) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the presentation's context, so resources and density match the second display
        // and not the activity's screen.
        val composeView = ComposeView(context)
        // Give the ComposeView the activity's lifecycle, view model store and saved state
        // owners so Compose can attach on the presentation display.
        (activity as? LifecycleOwner)?.let { composeView.setViewTreeLifecycleOwner(it) }
        (activity as? ViewModelStoreOwner)?.let { composeView.setViewTreeViewModelStoreOwner(it) }
        (activity as? SavedStateRegistryOwner)?.let { composeView.setViewTreeSavedStateRegistryOwner(it) }
        composeView.setContent {
            MaterialTheme(colorScheme = velrarioColors) {
                // Reading state.value inside the composition makes each new PosState the caller
                // assigns redraw this display.
                CustomerScreen(state = state.value)
            }
        }
        // Ensure the presentation window's decor view can find lifecycle owners as well
        window?.decorView?.let { decor ->
            (activity as? LifecycleOwner)?.let { decor.setViewTreeLifecycleOwner(it) }
            (activity as? SavedStateRegistryOwner)?.let { decor.setViewTreeSavedStateRegistryOwner(it) }
        }
        // The owners are attached before this call. An activity that lacks one of the owner
        // interfaces leaves that owner unset.
        setContentView(composeView)
    }
}
