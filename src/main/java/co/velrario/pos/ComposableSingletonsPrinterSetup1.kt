/*
 * Draws the add-kitchen-printer caption via tr, usable only inside a RowScope.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AddKitchenPrinterButtonText() {
    Text(tr("+ Thêm máy in bếp"))
}
