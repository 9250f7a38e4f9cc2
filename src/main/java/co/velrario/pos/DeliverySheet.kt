/*
 * Edits a working copy of state.delivery in the remembered holder f and passes it to setDelivery
 * only when Save is tapped; Cancel or dismissing drops the edits. Typing in the address line
 * restarts a debounced lookup of suggestions. The day chips choose which list of time slots is
 * shown, while the chosen slot itself is written into f.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.AddressSuggestion
import kotlinx.coroutines.delay

/** Delivery details of the cart (or of an open order turning into a delivery), kept by [PosViewModel.setDelivery] on save. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DeliverySheet(state: PosState, vm: PosViewModel, onClose: () -> Unit) {
    // remember has no key, so the copy is taken once when the sheet opens; later changes to
    // state.delivery do not reach the form.
    val f = remember { mutableStateOf(state.delivery) }
    var suggestions by remember { mutableStateOf(emptyList<AddressSuggestion>()) }
    // tomorrow starts from the saved day but then moves independently of f. It only changes f when
    // a slot is picked.
    var tomorrow by remember { mutableStateOf(f.value.laterTomorrow) }
    // Because the effect is keyed on line1, each keystroke cancels the running one. The 300 ms
    // delay therefore acts as a debounce, and suggestions are fetched only after a pause in
    // typing.
    LaunchedEffect(f.value.line1) {
        delay(300)
        // The address already picked is not offered again.
        suggestions = vm.addressSuggestions(f.value.line1).filter { it != f.value.run { AddressSuggestion(line1, city.ifBlank { null }, zip.ifBlank { null }) } }
    }
    // The fee the quote priced from the saved address, when none was typed.
    val auto = state.quote?.deliveryFee?.takeIf { state.delivery.fee.isBlank() && (toMinor(it) ?: 0L) != 0L }
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr("Thông tin giao hàng")) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // take(200) cuts pasted text at 200 characters; the city, zip, name, notes and fee
                // fields cap their text the same way with their own limits.
                OutlinedTextField(f.value.line1, { f.value = f.value.copy(line1 = it.take(200)) }, Modifier.fillMaxWidth(),
                    singleLine = true, label = { Text(tr("Địa chỉ (bắt buộc)")) })
                // Picking a suggestion fills line1 and keeps the current city and zip wherever the
                // suggestion has none. The new line1 restarts the lookup, and the filter above
                // then drops the picked address itself.
                suggestions.forEach { s ->
                    TextButton(onClick = { f.value = f.value.copy(line1 = s.line1, city = s.city ?: f.value.city, zip = s.zip ?: f.value.zip); suggestions = emptyList() }) {
                        Text(s.label)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(f.value.city, { f.value = f.value.copy(city = it.take(80)) }, Modifier.weight(1f),
                        singleLine = true, label = { Text(tr("Thành phố")) })
                    OutlinedTextField(f.value.zip, { f.value = f.value.copy(zip = it.take(12)) }, Modifier.weight(1f),
                        singleLine = true, label = { Text(tr("Mã bưu điện")) })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(f.value.name, { f.value = f.value.copy(name = it.take(120)) }, Modifier.weight(1f),
                        singleLine = true, label = { Text(tr("Người nhận")) })
                    PhoneField(f.value.phone, { f.value = f.value.copy(phone = it) }, tr("Số điện thoại"), Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(f.value.instructions, { f.value = f.value.copy(instructions = it.take(300)) }, Modifier.weight(1f),
                        label = { Text(tr("Ghi chú giao hàng")) }, maxLines = 3)
                    // The fee is kept as typed text of at most 10 characters. The hint receives
                    // auto, which checks the saved fee in state.delivery rather than the one typed
                    // here. Typing a fee therefore does not hide the auto fee until the sheet is
                    // saved.
                    OutlinedTextField(f.value.fee, { f.value = f.value.copy(fee = it.take(10)) }, Modifier.weight(1f),
                        singleLine = true, label = { Text(tr("Phí giao")) }, supportingText = { DeliveryDialogFeeHint(auto, vm, f)() })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Giờ giao"))
                    // Now is selected while later is blank; tapping it clears both the slot and
                    // its day flag.
                    FilterChip(f.value.later.isBlank(), { f.value = f.value.copy(later = "", laterTomorrow = false) }, { Text(tr("Ngay")) })
                    // The day chips only change which slots are listed; the saved slot in f stays
                    // until a slot is tapped.
                    FilterChip(!tomorrow, { tomorrow = false }, { Text(tr("Hôm nay")) })
                    FilterChip(tomorrow, { tomorrow = true }, { Text(tr("Ngày mai")) })
                }
                // Slots are computed from pragueNow() only when the day changes, not on a timer,
                // so they stay the same while the sheet is open.
                val slots = remember(tomorrow) { laterSlots(tomorrow, pragueNow()) }
                val pick = remember { { s: String, t: Boolean -> f.value = f.value.copy(later = s, laterTomorrow = t) } }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A saved slot is highlighted only on its own day. For example, a slot saved
                    // for tomorrow shows nothing selected on today's list.
                    val later = f.value.later.takeIf { f.value.laterTomorrow == tomorrow }.orEmpty()
                    items(slots.size, null, DeliveryTimeTypeOf(DeliveryTimeNoKey, slots)) { DeliveryTimeItem(slots, later, pick, tomorrow)(this, it) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { DeliveryPayMethodContent(f) }
            }
        },
        confirm = { Button(onClick = { vm.setDelivery(f.value); onClose() }) { Text(tr("Lưu")) } },
        dismiss = { TextButton(onClick = onClose) { Text(tr("Huỷ")) } },
    )
}
