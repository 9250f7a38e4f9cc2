/*
 * Draws the activate-by-code caption via tr inside a RowScope, such as Button content.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ActivateByCodeButtonText() {
    Text(tr("Kích hoạt bằng mã"))
}
