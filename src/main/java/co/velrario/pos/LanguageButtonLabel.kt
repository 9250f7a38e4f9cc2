/*
 * Shows a language's label in the primary color and semi-bold when it equals the current
 * I18n.lang, otherwise in onSurface at default weight.
 */
package co.velrario.pos

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class LanguageButtonLabel(private val lang: Lang) {
    @Composable
    operator fun invoke() {
        Text(
            lang.label,
            color = if (lang == I18n.lang) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (lang == I18n.lang) FontWeight.SemiBold else null,
        )
    }
}
