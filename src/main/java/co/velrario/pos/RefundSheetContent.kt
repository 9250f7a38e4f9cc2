/*
 * Renders the body of a refund sheet as a composable object whose constructor takes every value
 * and state holder it shows. The caller owns all state, and user actions write straight back into
 * the passed MutableState values and the picks map, so the caller sees the edits and recomposes
 * this body. A chip pair switches between picking order lines and typing an amount. Reason, note,
 * refund method and an optional manual-confirmation checkbox follow in both modes. Derived values
 * such as max, itemsMinor and amountOver come in already computed and are only displayed here.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.PayMethod

/**
 * Implements a composable function type, so an instance can be passed wherever slot content is
 * expected and is called like a lambda.
 */
internal class RefundSheetContent(
    val max: Long,
    val currency: String,
    val order: OrderDetailDto,
    val itemsMinor: Long,
    val amountOver: Boolean,
    val draft: RefundDraft,
    val byItems: MutableState<Boolean>,
    val leftOf: (OrderDetailItemDto) -> Int,
    val picks: SnapshotStateMap<String, Int>,
    val amount: MutableState<String>,
    val reason: MutableState<String>,
    val note: MutableState<String>,
    val methods: List<PayMethod>,
    val method: MutableState<PayMethod>,
    val manualDone: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                tr("Còn hoàn được {0}", formatMoney(fromMinor(max), currency)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Both chips write the same byItems flag, so exactly one is selected at any time.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = byItems.value,
                    onClick = { byItems.value = true },
                    label = { ByItemsChipLabel() },
                )
                FilterChip(
                    selected = !byItems.value,
                    onClick = { byItems.value = false },
                    label = { ByAmountChipLabel() },
                )
            }
            if (byItems.value) {
                // picks is keyed by line id, and a line with no entry counts as 0 selected.
                // Because picks is a SnapshotStateMap, each write recomposes this block and
                // rebinds sel.
                order.items.forEach { line ->
                    val left = leftOf(line)
                    val sel = picks[line.id] ?: 0
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Ticking the box starts the line at 1 unit, and unticking removes all
                        // units. The box is disabled once leftOf reports nothing left, so a fully
                        // refunded line cannot be picked.
                        Checkbox(
                            checked = sel > 0,
                            onCheckedChange = { picks[line.id] = if (it) 1 else 0 },
                            enabled = left > 0,
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${line.quantity}× ${line.title}",
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The figure is what lineRefundMinor returns for a count of 1. It does
                            // not change with the picked quantity.
                            Text(
                                if (left == 0) tr("Đã hoàn") else formatMoney(fromMinor(lineRefundMinor(line, 1)), currency),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The stepper appears only for a ticked line with more than one unit left.
                        // With left = 1 the checkbox alone covers the whole choice.
                        if (sel > 0 && left > 1) {
                            // Stepping down from 1 stores 0. That unticks the line and hides this
                            // stepper on the next recomposition.
                            OutlinedButton(
                                onClick = { picks[line.id] = (sel - 1).coerceAtLeast(0) },
                                modifier = Modifier.size(44.dp),
                                contentPadding = PaddingValues(0.dp),
                            ) { RefundMinusIcon() }
                            Text(
                                sel.toString(),
                                Modifier.width(32.dp),
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The value is clamped to left, and the button is disabled at the
                            // limit. Example: with left = 3 and sel = 2, one tap stores 3, and the
                            // button then turns disabled.
                            OutlinedButton(
                                onClick = { picks[line.id] = (sel + 1).coerceAtMost(left) },
                                modifier = Modifier.size(44.dp),
                                enabled = sel < left,
                                contentPadding = PaddingValues(0.dp),
                            ) { RefundPlusIcon() }
                        }
                    }
                }
                // This only warns. Nothing here stops a selection whose total itemsMinor exceeds
                // max.
                if (itemsMinor > max) {
                    Text(
                        tr("Chỉ hoàn tối đa {0}", formatMoney(fromMinor(max), currency)),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else {
                // Only the raw text is stored. Parsing it and deciding amountOver happen outside,
                // and amountOver then drives both the error state and the hint.
                OutlinedTextField(
                    value = amount.value,
                    // Keep only digits and decimal separators, at most 9 characters
                    onValueChange = { v -> amount.value = v.filter { it.isDigit() || it == ',' || it == '.' }.take(9) },
                    label = { AmountLabel() },
                    supportingText = { RefundMaxHint(amountOver, max, currency)() },
                    isError = amountOver,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Text(tr("Lý do"), fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // RefundReasonChips builds content that needs a FlowRow scope, so it is invoked
                // with this row's scope as receiver.
                RefundReasonChips(reason)(this)
            }
            // Input is cut to the first 300 characters on every change, so pasted text longer than
            // that is silently truncated.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(300) },
                label = { NoteLabel() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(tr("Hoàn bằng"), fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Same scope-receiver pattern as the reason chips, with methods as the choices and
                // method holding the current one.
                RefundMethodChips(methods, method)(this)
            }
            // The checkbox shows only when the draft asks for manual confirmation. Its value lives
            // in manualDone, which the caller reads.
            if (draft.needsManualConfirm) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = manualDone.value,
                        onCheckedChange = { manualDone.value = it },
                    )
                    Text(
                        tr("Phần trả online đã được hoàn tay trong cổng thanh toán"),
                        Modifier.weight(1f),
                    )
                }
            }
        }
    }

    /**
     * Chip, field-label and icon content is kept in small private composables so the slot lambdas
     * above stay one call each.
     */
    @Composable private fun ByItemsChipLabel() = Text(tr("Theo món"))
    @Composable private fun ByAmountChipLabel() = Text(tr("Số tiền"))
    @Composable private fun AmountLabel() = Text(tr("Số tiền hoàn"))
    @Composable private fun NoteLabel() = Text(tr("Ghi chú"))
    /**
     * Both icons pass a null content description, so accessibility services do not announce them.
     */
    @Composable private fun RefundMinusIcon() = Icon(Icons.Filled.Remove, null)
    @Composable private fun RefundPlusIcon() = Icon(Icons.Filled.Add, null)
}
