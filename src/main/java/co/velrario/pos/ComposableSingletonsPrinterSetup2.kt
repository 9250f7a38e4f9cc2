/*
 * Draws the use-this-printer caption via tr, callable only within a RowScope.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.UseThisPrinterButtonText() {
    Text(tr("Dùng máy này"))
}
