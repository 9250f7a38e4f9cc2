/*
 * Three chips form one single-choice group over DeliveryForm.payLater: null, CASH and CREDIT_CARD.
 * Each click stores a copy of the whole form with only payLater changed, so the other fields stay
 * as they were and Compose sees a new value.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import co.velrario.pos.data.PayMethod

/** Chips selecting the delivery form's pay-later method. */
@Composable
internal fun FlowRowScope.DeliveryPayMethodContent(f: MutableState<DeliveryForm>) {
    // This chip is selected exactly when payLater is null.
    FilterChip(
        selected = f.value.payLater == null,
        onClick = { f.value = f.value.copy(payLater = null) },
        label = { Text(tr("Thanh toán khi nhận hàng")) },
    )
    FilterChip(
        selected = f.value.payLater == PayMethod.CASH,
        onClick = { f.value = f.value.copy(payLater = PayMethod.CASH) },
        label = { Text(tr("Tiền mặt")) },
    )
    FilterChip(
        selected = f.value.payLater == PayMethod.CREDIT_CARD,
        onClick = { f.value = f.value.copy(payLater = PayMethod.CREDIT_CARD) },
        label = { Text(tr("Thẻ")) },
    )
}
