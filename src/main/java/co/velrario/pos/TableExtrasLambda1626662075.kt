/*
 * Renders a large plus sign as Row-scoped Text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda1626662075 {
@Composable
fun RowScope.invoke(): Unit {
// The symbol is a literal and does not go through tr, and titleLarge makes it bigger than the
// default text style.
Text("+", style = MaterialTheme.typography.titleLarge)
}
}
