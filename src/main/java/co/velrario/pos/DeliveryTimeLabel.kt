/*
 * Draws a delivery-time string as semi-bold text. DeliveryTimeItem uses it as its chip label and
 * builds a new instance on each composition.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class DeliveryTimeLabel(
    private val s: String
) : @Composable() () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(
            text = s,
            fontWeight = FontWeight.SemiBold
        )
    }
}
