/*
 * Supplies RowScope content showing "Huỷ đơn chờ" through IText, tinted with the current theme's
 * error color.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object AppLambda4 {
    val lambda: @Composable RowScope.() -> Unit =
        {
            IText("Huỷ đơn chờ", color = MaterialTheme.colorScheme.error)
        }
}
