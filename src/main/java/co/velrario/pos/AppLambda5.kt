/*
 * Supplies a 16 dp outlined close icon as composable content, using the string from tr("Bỏ") as
 * its content description.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AppLambda5 {
    /**
     * It has no RowScope receiver, so it fits slots typed as a plain composable lambda.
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
