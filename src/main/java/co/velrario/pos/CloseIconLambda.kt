/*
 * Supplies a 16 dp outlined close icon whose content description comes from tr("Bỏ").
 */
package co.velrario.pos

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object CloseIconLambda {
    /**
     * It has no receiver and builds the same icon as AppLambda5, so either fits a plain composable
     * slot.
     */
    val lambda: @Composable  () -> Unit =
        {
            Icon(
                Icons.Outlined.Close,
                tr("Bỏ"),
                Modifier.size(16.dp),
            )
        }
}
