package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Mở màn tuỳ chỉnh. */
private class OpenCustomizeAction(private val receiver: PosViewModel) : SlotAction() {
    /**
     * Only forwards to the view model and holds no state of its own.
     */
    override fun invoke() { receiver.openCustomize() }
}

/** The sale screen's button that opens the layout sheet. */
@Composable
internal fun OpenCustomizeButton(vm: PosViewModel) =
    IconButton(onClick = OpenCustomizeAction(vm)::invoke) { Icon(Icons.Outlined.Tune, tr("Tuỳ chỉnh màn hình bán")) }
