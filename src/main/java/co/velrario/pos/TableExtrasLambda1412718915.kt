/*
 * Renders "Lời nhắn cho khách" (message for customer) through tr, and since it has no RowScope
 * receiver it fits any composable slot.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TableExtrasLambda1412718915 {
@Composable
fun invoke(): Unit {
Text(tr("Lời nhắn cho khách"))
}
}
