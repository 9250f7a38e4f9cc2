/*
 * Builds the row content for a language button: a 20 dp language icon, a 4 dp gap, then the
 * current language code from I18n in semibold capitals.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal val LanguageButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Language, tr("Ngôn ngữ"), Modifier.size(20.dp))
    Spacer(Modifier.width(4.dp))
    Text(I18n.lang.code.uppercase(), fontWeight = FontWeight.SemiBold)
}
