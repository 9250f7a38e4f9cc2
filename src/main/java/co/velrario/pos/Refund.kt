package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.RefundLineInput
import co.velrario.pos.data.RefundOrderInput

/** Refund reason codes with their labels. */
internal val REFUND_REASONS = listOf(
    "COMPLAINT" to "Khách phàn nàn",
    "WRONG_ITEM" to "Sai món",
    "QUALITY" to "Chất lượng",
    "CANCELLED" to "Khách huỷ",
    "OTHER" to "Lý do khác",
)

/** Summed refunded quantity per line id across all historical refunds. */
fun refundedByLine(order: OrderDetailDto): Map<String, Int> = order.refunds
    .flatMap { it.items }
    .groupBy { it.itemId }
    .mapValues { (_, rows) -> rows.sumOf { it.quantity } }

/**
 * Refund value for [qty] of one line: the line total less its discount, plus the packaging
 * fee per unit, pro-rated over the line quantity. Minor units.
 */
fun lineRefundMinor(item: OrderDetailItemDto, qty: Int): Long {
    // Returns before the division below, so a zero line quantity never divides by zero.
    if (item.quantity <= 0 || qty <= 0) return 0
    // Caps the request at the line quantity, so one line never refunds more than its own value.
    val q = minOf(qty, item.quantity)
    val lineTotal = (item.total.toMinor() ?: 0) - (item.discountAmount.toMinor() ?: 0)
    // The packaging fee is per unit, so it is scaled to the whole line before pro-rating.
    val packagingTotal = (item.packagingFee.toMinor() ?: 0) * item.quantity
    // Doubling the numerator and adding the line quantity before dividing by twice the quantity
    // adds half a unit before truncating. Example: value 1000 over 3 units, 2 refunded: (1000×2×2
    // + 3) / 6 = 4003 / 6 = 667, where 2000/3 is 666.67. Long division truncates toward zero, so
    // this rounding holds only for a non-negative sum.
    val pooled = (lineTotal + packagingTotal) * q * 2 + item.quantity
    // rounds half up
    return pooled / (2L * item.quantity)
}

/** Paid total capped at the order total, less what was already refunded; never negative. */
fun refundableMinor(order: OrderDetailDto): Long {
    // A payment amount that does not parse counts as zero.
    val paidMinor = order.payments.sumOf { it.amount.toMinor() ?: 0L }
    // Payments above the order total, such as overpaid cash, are not refundable. Example: paid
    // 120000, total 100000, already refunded 30000 gives 70000; a negative result becomes 0.
    return (minOf(paidMinor, order.total.toMinor() ?: 0) - (order.refundedAmount.toMinor() ?: 0))
        .coerceAtLeast(0)
}

/**
 * Refund sheet with two modes: item quantities (amount computed from the lines) or a typed
 * order-level amount.
 */
@Composable
fun RefundSheet(order: OrderDetailDto, state: PosState, vm: PosViewModel) {
    val currency = state.currency
    // With no refund in progress the sheet draws nothing.
    val refund = state.refund ?: return
    val refundableMinor = refundableMinor(order)
    val refundedQty = remember(order.refunds) { refundedByLine(order) }
    // Per-line quantities still refundable (totals minus the cumulative refunded quantity).
    val leftOf = remember(refundedQty) {
        { it: OrderDetailItemDto -> (it.quantity - (refundedQty[it.id] ?: 0)).coerceAtLeast(0) }
    }
    // Only the methods the order was paid with; cash when none of them is known.
    val methods = remember(order.payments) {
        // Method names that match no PayMethod entry are dropped. distinct keeps first-seen order,
        // so the default below is the method of the earliest recognised payment.
        order.payments.mapNotNull { p -> PayMethod.entries.find { it.name == p.method } }
            .distinct()
            .ifEmpty { listOf(PayMethod.CASH) }
    }

    val byItems = remember { mutableStateOf(true) }
    val picks = remember { mutableStateMapOf<String, Int>() } // line id → qty to refund
    val amountText = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("COMPLAINT") }
    val note = remember { mutableStateOf("") }
    val method = remember { mutableStateOf(methods.first()) }
    val manualDone = remember { mutableStateOf(false) }

    // Each pick is clamped to the quantity still left, so a pick made before the order changed
    // never counts for more than remains.
    val itemsMinor = order.items.sumOf { item -> lineRefundMinor(item, minOf(picks[item.id] ?: 0, leftOf(item))) }
    // Blank or unparseable input and negative amounts all count as 0, so they can only disable
    // submit.
    val typedMinor = (amountText.value.ifBlank { "0" }.toMinor() ?: 0).coerceAtLeast(0)
    // Clamped so the figure never exceeds the refundable cap.
    val refundMinor = minOf(if (byItems.value) itemsMinor else typedMinor, refundableMinor)
    // Only amount mode flags going over the cap. In item mode the clamp above lowers the figure
    // without a message.
    val overLimit = !byItems.value && typedMinor > refundableMinor
    // Required in item mode so the request never goes out with an empty lines list.
    val anyPicked = order.items.any { minOf(picks[it.id] ?: 0, leftOf(it)) > 0 }
    val canSubmit = refundMinor > 0 && !state.busy &&
        (!byItems.value || anyPicked) &&
        !overLimit &&
        (!refund.needsManualConfirm || manualDone.value)

    FormSheet(
        onDismiss = vm::closeRefund,
        title = { Text(tr("Hoàn tiền đơn {0}?", order.publicId)) },
        // The stepping body: each line's quantity up to what is left, amounts in the order's currency.
        content = {
            RefundSheetContent(refundableMinor, currency, order, itemsMinor, overLimit, refund, byItems, leftOf, picks,
                amountText, reason, note, methods, method, manualDone)()
        },
        confirm = {
            Button(
                onClick = {
                    vm.refundOrder(
                        RefundOrderInput(
                            // Item refunds send only the lines; order-level refunds send the amount.
                            amount = if (byItems.value) null else refundMinor.fromMinor(),
                            items = if (byItems.value) {
                                // The same clamp as itemsMinor, so the sent quantities match the
                                // amount shown on the button. Lines not picked or with nothing
                                // left are left out.
                                order.items.mapNotNull { item ->
                                    val qty = minOf(picks[item.id] ?: 0, leftOf(item))
                                    if (qty > 0) RefundLineInput(item.id, qty) else null
                                }
                            } else null,
                            reason = reason.value,
                            note = note.value.trim().ifEmpty { null },
                            method = method.value,
                            idempotencyKey = refund.key,
                            // Sent only once the manual refund has been confirmed.
                            confirmManualGatewayRefund = true.takeIf { refund.needsManualConfirm && manualDone.value },
                        ),
                    )
                },
                enabled = canSubmit,
            ) { RefundSubmitLabel(refundMinor, currency)(this) }
        },
        dismiss = { TextButton(onClick = vm::closeRefund) { Text(tr("Không")) } },
    )
}

/** Undoes an order's payment once a reason and a manager PIN are given. */
@Composable
fun UndoPaymentSheet(
    order: OrderDetailDto,
    state: PosState,
    vm: PosViewModel,
    onClose: () -> Unit,
) {
    var reason by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }

    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Hoàn trả tiền mặt?")) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("Khoản thu của đơn {0} bị huỷ, đơn quay về chưa trả. Cần quản lý duyệt.", order.publicId))
                // The reason is cut to 300 characters as it is typed.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it.take(300) },
                    label = { Text(tr("Lý do")) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = pin,
                    onValueChange = {
                        val clean = PinRules.digits(it)
                        val completes = PinRules.completes(pin, clean)
                        pin = clean
                        // Submits on its own once the PIN is complete.
                        if (completes && reason.isNotBlank() && !state.busy) {
                            // `completes` compares the previous pin with the cleaned text, so it
                            // has to be read before pin is overwritten above. With a blank reason
                            // or while busy nothing is sent, and the button is the only way to
                            // submit.
                            vm.undoPayment(order.id, reason, clean, onClose)
                        }
                    },
                    label = { Text(tr("PIN quản lý")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirm = {
            val canSubmit = reason.isNotBlank() && PinRules.canVerify(pin) && !state.busy
            Button(onClick = { vm.undoPayment(order.id, reason, pin, onClose) }, enabled = canSubmit) {
                Text(tr("Huỷ thanh toán"))
            }
        },
        dismiss = { TextButton(onClick = onClose) { Text(tr("Không")) } },
    )
}

/**
 * Whether this order's payments may be undone: it has payments, nothing was refunded, its
 * status is not a finished one, and no payment went through a provider.
 */
fun canUndoPayment(order: OrderDetailDto): Boolean =
    order.payments.isNotEmpty() &&
        (order.refundedAmount.toMinor() ?: 0) == 0L &&
        order.status !in setOf("COMPLETED", "REFUNDED", "CANCELED", "CANCELLED") &&
        order.payments.all { it.provider == null }
