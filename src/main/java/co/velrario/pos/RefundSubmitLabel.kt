package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the refund button, showing the total to refund.
class RefundSubmitLabel(
    private val totalMinor: Long,
    private val currency: String,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // totalMinor is converted by fromMinor before formatMoney applies the currency.
        Text(
            tr("Hoàn {0}", formatMoney(fromMinor(totalMinor), currency)),
        )
    }
}
