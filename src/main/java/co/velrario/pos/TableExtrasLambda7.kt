/*
 * Renders "Thôi" (never mind) through tr as Row-scoped Text, the same as TableExtrasLambda6.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda7 {
@Composable
fun RowScope.invoke(): Unit {
Text(tr("Thôi"))
}
}
