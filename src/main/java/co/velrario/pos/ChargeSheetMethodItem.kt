/*
 * Renders one payment method as an icon stacked above a centered label, with the icon tinted in
 * the theme's primary color. The label depends on both the method and the integration flags in
 * PosState. The same card method therefore reads differently depending on which card integration
 * is enabled.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.PayMethod

/** A small composable showing method icon + label in stacked layout. */
internal class ChargeSheetMethodItem(
    private val method: PayMethod,
    private val state: PosState
) : @Composable () -> Unit {
@Composable
override fun invoke() {
    Column(
        modifier = Modifier.padding(8.dp), verticalArrangement =
            Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content description is null, so only the text below identifies the method to
        // accessibility services.
        Icon(getIcon(method), null, tint = MaterialTheme.colorScheme.primary)
        Text(
            when {
                // Teya is checked before brirovioOn, so with both on the card tile reads as Teya.
                // Only these card labels pass through tr; other methods use method.label as is.
                method == PayMethod.CREDIT_CARD && state.teyaOn -> tr("Thẻ (Teya)")
                method == PayMethod.CREDIT_CARD && state.brirovioOn -> tr("Chạm thẻ")
                else -> method.label
            },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
}
