/*
 * Renders the charge sheet's headline: a label, the amount due formatted from minor units, and a
 * note when cash rounding changed it. The amount due arrives as a minor-unit Long. The quote total
 * is formatted directly and is converted with toMinor only for the comparison.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.PayMethod

/** Displays the amount due in large text, with a rounding note for cash when it differs from the quote total. */
internal class ChargeSheetAmount(
    private val due: Long?,
    private val state: PosState,
    private val charge: ChargeState,
    private val currency: String
) : @Composable () -> Unit {
@Composable
override fun invoke() {
    Column(
        modifier = Modifier.padding(16.dp).fillMaxWidth(), verticalArrangement =
            Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val q = due
        val shown = state.quote?.total
        // This holds only when the chosen method is cash and both amounts are known, so other
        // methods never show the rounding note.
        val isCashWithInput = charge.method == PayMethod.CASH && shown != null && q != null
        // Placeholder until the amount due is known.
        val txt = q?.let { formatMoney(fromMinor(q), currency) } ?: "…"
        Text(
            tr("Cần thu"), color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        Text(
            txt, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        // The null checks are repeated because a stored boolean does not smart-cast shown and q.
        // The note appears when the converted quote total differs from the amount due, for example
        // toMinor(shown) giving 12345 against a due of 12300.
        if (isCashWithInput && shown != null && q != null && toMinor(shown) != q) {
            Text(
                tr("Làm tròn tiền mặt từ {0}", formatMoney(shown, currency)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }
}
}
