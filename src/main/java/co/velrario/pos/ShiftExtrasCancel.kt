/*
 * Renders one tr-wrapped label; callable only with a RowScope receiver, such as a Row or Button
 * body.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ShiftExtrasCancel() {
    Text(tr("Thôi"))
}
