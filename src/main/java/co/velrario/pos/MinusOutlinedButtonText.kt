/*
 * Button content that shows a Unicode minus sign, not an ASCII hyphen, in the theme's titleLarge
 * style.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val MinusOutlinedButtonText: @Composable RowScope.() -> Unit = {
    val style = MaterialTheme.typography.titleLarge
    Text("−", style = style)
}
