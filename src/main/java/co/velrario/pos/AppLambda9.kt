/*
 * Supplies RowScope content with one Material Text showing tr("Thôi"), in the default text style.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AppLambda9 {
    val lambda: @Composable RowScope.() -> Unit =
        {
            Text(tr("Thôi"))
        }
}
