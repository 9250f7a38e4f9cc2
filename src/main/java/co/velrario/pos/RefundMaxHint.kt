package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shows the maximum refundable amount once the entered amount exceeds it.
class RefundMaxHint(
    private val amountOver: Boolean,
    private val max: Long,
    private val currency: String,
) {
    @Composable
    operator fun invoke() {
        // Renders nothing unless amountOver is true. max is in minor units and goes through
        // fromMinor before formatting.
        if (amountOver) {
            Text(
                tr(
                    "Chỉ hoàn tối đa {0}",
                    formatMoney(fromMinor(max), currency),
                ),
            )
        }
    }
}
