/*
 * Renders the label "Đã giao" (delivered), passed through tr, as Text in a Row-scoped slot.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda1242888586 {
@Composable
fun RowScope.invoke(): Unit {
Text(tr("Đã giao"))
}
}
