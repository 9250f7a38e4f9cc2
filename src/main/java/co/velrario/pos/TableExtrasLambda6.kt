/*
 * Renders "Thôi" (never mind) through tr as Text in a Row-scoped slot, and TableExtrasLambda7
 * draws the same label.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda6 {
@Composable
fun RowScope.invoke(): Unit {
Text(tr("Thôi"))
}
}
