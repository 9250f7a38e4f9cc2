/*
 * Renders the "Từ chối" (reject) label through tr as Row-scoped Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda1357892590 {
@Composable
fun RowScope.invoke(): Unit {
// The theme's error color sets this apart from the same label in TableExtrasLambda4, which uses
// the default text color.
Text(tr("Từ chối"), color = MaterialTheme.colorScheme.error)
}
}
