/*
 * Supplies RowScope content with one Material Text showing tr("Bỏ"), with default style and no
 * line limit.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AppLambda8 {
    val lambda: @Composable RowScope.() -> Unit =
        {
            Text(tr("Bỏ"))
        }
}
