/*
 * Shows a paper choice as a Text whose wording comes from paperLabel.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class PaperChoiceLabel(private val choice: PaperChoice) {
    @Composable
    fun Label() {
        Text(paperLabel(choice))
    }
}
