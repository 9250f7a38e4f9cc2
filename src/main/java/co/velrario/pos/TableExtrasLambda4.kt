/*
 * Renders "Từ chối" (reject) through tr as Row-scoped Text in the default color, unlike
 * TableExtrasLambda1357892590.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda4 {
@Composable
fun RowScope.invoke(): Unit {
Text(tr("Từ chối"))
}
}
