/*
 * Supplies RowScope content passing the literal "Đóng" to IText with no other arguments.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object CloseTextLambda {
    val lambda: @Composable RowScope.() -> Unit =
        { IText("Đóng") }
}
