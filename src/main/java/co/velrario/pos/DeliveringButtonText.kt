/*
 * Button content for a RowScope slot that shows the tr result for "Đang giao" as one Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val DeliveringButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Đang giao"))
}
