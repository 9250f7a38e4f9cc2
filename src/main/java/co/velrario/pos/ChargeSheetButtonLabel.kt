/*
 * Chooses the confirm button's content from the charge state. While a charge is busy it shows a
 * small white progress spinner, and otherwise bold text naming the next action. The busy check
 * wins over the method. For card payments, which integration flag is set decides the wording.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.PayMethod

/** Label for the confirm button — a spinner while busy, otherwise the action text for the chosen method. */
internal class ChargeSheetButtonLabel(
    private val charge: ChargeState,
    private val state: PosState
) : @Composable (RowScope) -> Unit {
@Composable
override fun invoke(rowScope: RowScope) {
    when {
        charge.busy -> CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = Color.White, strokeWidth = 2.dp
        )

        else -> IText(
            when (charge.method) {
                // A null method means none is picked yet, so the label prompts for a choice.
                null -> "Chọn cách thanh toán"
                PayMethod.CREDIT_CARD -> when {
                    // teyaOn is tested first, so when both card flags are on, the Teya wording is
                    // used.
                    state.teyaOn -> "Gửi sang máy thẻ"
                    state.brirovioOn -> "Thu bằng chạm thẻ"
                    else -> "Đã thu bằng thẻ"
                }

                else -> "Xác nhận đã thu"
            },
            bold = true
        )
    }
}
}
