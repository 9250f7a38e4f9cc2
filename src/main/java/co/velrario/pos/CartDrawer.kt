/*
 * Shows CartPanel as a full-width drawer body, padded above the system navigation bar with no top
 * divider.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CartDrawer(
    private val state: PosState,
    private val currency: String,
    private val vm: PosViewModel,
    private val cartOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        CartPanel(
            state, currency, vm,
            Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp),
            withTopDivider = false,
            onClose = { cartOpen.value = false },
        )
    }
}
