package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Button content showing the punch label. */
private fun punchLabel(label: String): @Composable RowScope.() -> Unit = {
    Text(label)
}
