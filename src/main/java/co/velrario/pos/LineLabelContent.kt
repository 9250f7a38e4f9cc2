/*
 * Displays the text that lineLabel produces from the given size string.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class LineLabelContent(private val size: String) {
    @Composable
    fun Content() {
        Text(lineLabel(size))
    }
}
