/*
 * Button content for a RowScope slot that shows the tr result for "Thôi" as one Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val DismissTextButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Thôi"))
}
