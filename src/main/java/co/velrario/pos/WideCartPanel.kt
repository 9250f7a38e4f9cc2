/*
 * Shows CartPanel as a side column panel wide and full height, with a top divider.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class WideCartPanel(
    private val state: PosState,
    private val currency: String,
    private val vm: PosViewModel,
    private val panel: Dp,
) {
    @Composable
    operator fun invoke() {
        // The empty onClose makes the panel's close action do nothing in this layout.
        CartPanel(state, currency, vm, Modifier.width(panel).fillMaxHeight(), withTopDivider = true, onClose = {})
    }
}
