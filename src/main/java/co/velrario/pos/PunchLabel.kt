package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Button content showing the punch label (its tr key) with the label's icon. */
internal fun punchLabel(label: String): @Composable RowScope.() -> Unit = {
    IText(label)
}
