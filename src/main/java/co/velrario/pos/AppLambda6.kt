/*
 * Supplies RowScope content holding one Material Text that shows the string from tr("Xếp đơn vào
 * bàn").
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AppLambda6 {
    val lambda: @Composable RowScope.() -> Unit =
        {
            Text(tr("Xếp đơn vào bàn"))
        }
}
