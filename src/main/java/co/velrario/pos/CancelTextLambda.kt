/*
 * Supplies RowScope content that passes the literal "Xoá" directly to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object CancelTextLambda {
    val lambda: @Composable RowScope.() -> Unit =
        { IText("Xoá") }
}
