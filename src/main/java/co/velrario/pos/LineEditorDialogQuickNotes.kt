/*
 * Draws one chip for each entry in QUICK_NOTES; tapping a chip rewrites the shared note state in
 * place.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Quick-note chips. Each appends its translated note to the note field (comma-joined).
 */
@Composable
private fun FlowRowScope.LineEditorDialogQuickNotes(note: MutableState<String>) {
    for (s in QUICK_NOTES) {
        val onAppend = remember(note, s) {
            {
                val parts = listOf(note.value.trim(), tr(s))
                // Blank parts are dropped: if a chip's translated text is "spicy", an empty note
                // becomes "spicy" and "no onion" becomes "no onion, spicy".
                note.value = parts.filter { it.isNotEmpty() }.joinToString(", ")
                Unit
            }
        }
        // Never shown as selected, because a tap appends text rather than toggling a choice.
        FilterChip(selected = false, onClick = onAppend, label = { Text(tr(s)) })
    }
}
