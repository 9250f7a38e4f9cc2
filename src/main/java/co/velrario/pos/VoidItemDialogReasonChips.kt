/*
 * Draws one chip for each given reason, all writing the same shared reason state, so choosing one
 * replaces any earlier choice.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Reason chips; picking one sets the void reason to its translated text.
 */
@Composable
internal fun FlowRowScope.VoidItemDialogReasonChips(reasons: List<String>, reason: MutableState<String>) {
    for (s in reasons) {
        // Selection comes from comparing translated text, so every chip whose translation equals
        // the current reason shows as selected.
        val selected = reason.value == tr(s)
        val onSelect = remember(reason, s) { { reason.value = tr(s); Unit } }
        FilterChip(selected = selected, onClick = onSelect, label = { Text(tr(s)) })
    }
}
