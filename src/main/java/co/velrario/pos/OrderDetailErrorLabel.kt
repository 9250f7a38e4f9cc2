package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button label drawn in the theme's error colour.
@Composable
internal fun RowScope.OrderDetailErrorLabel(
    label: String,
) {
    // The explicit colour overrides the content colour the enclosing button would otherwise
    // supply.
    Text(label, color = MaterialTheme.colorScheme.error)
}
