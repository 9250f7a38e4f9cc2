/*
 * Lets staff pick a discount for the open order in state.target or, when there is none, for the
 * local cart. Each choice goes through the local apply helper to PosViewModel.applyDiscount along
 * with a display label. The chosen line, the reason and the manual amount live in remembered state
 * shared by every button, so every kind of discount carries the same line and reason.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderDiscountInput

/**
 * The discount for the sale being built (or the open order): one of the restaurant's discounts, a voucher
 * code, a manual percent or amount, or on the house; on the whole order or one line. Applying goes back to
 * the New order tab (applyDiscount does that).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DiscountsScreen(state: PosState, model: PosViewModel) {
    // A non-null target switches both the line list and the way the chosen line is sent.
    val target = state.target
    var reason by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var codeError by remember { mutableStateOf<String?>(null) }
    var value by remember { mutableStateOf("") }
    // null means the whole order; otherwise the holder keeps a key taken from lines.
    val lineKey = remember { mutableStateOf<String?>(null) }
    // A local cart names its line by index, an open order by item id.
    val lines = target?.items?.map { it.id to it.title } ?: state.cart.mapIndexed { i, l -> "$i" to l.product.title }
    // The caller's reason is always replaced by the trimmed reason field. For a cart, key "2"
    // becomes itemIndex 2 and itemId stays null. For an open order, the item id goes into itemId
    // and itemIndex stays null.
    fun apply(input: OrderDiscountInput, label: String) = model.applyDiscount(
        input.copy(
            reason = reason.trim(),
            itemId = lineKey.value.takeIf { target != null },
            itemIndex = lineKey.value?.takeIf { target == null }?.toInt(),
        ),
        label,
    )
    // Only a positive parsed amount counts. Blank, zero or unparseable input leaves minor null,
    // which disables both manual buttons.
    val minor = toMinor(value)?.takeIf { it > 0 }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(tr("Giảm giá tại quầy"), style = MaterialTheme.typography.titleMedium)
        // With neither an order nor any cart lines, the rest of the form is skipped.
        if (target == null && state.cart.isEmpty()) {
            Text(tr("Thêm món vào đơn trước, rồi chọn giảm giá ở đây."))
            return@Column
        }
        if (state.me?.role != "MANAGER") ManagerPinRequiredText()
        // An open order names its discount by name, falling back to the reason. The cart uses the
        // local label first, then the quote's discount name.
        val applied = if (target != null) target.discount?.let { it.name ?: it.reason } else state.discountLabel ?: state.quote?.discount?.name
        applied?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Đang áp dụng: {0}", it), Modifier.weight(1f))
                TextButton(onClick = remember(model) { RemoveDiscountAction(model) }) { IText("Bỏ giảm giá") }
            }
        }
        Text(tr("Giảm cho"))
        // The chips are rebuilt only when the line list changes.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { remember(lines) { DiscountFilterChips(lines, lineKey) }(this) }
        OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text(tr("Lý do (lưu trong lịch sử đơn)")) })

        Text(tr("Chương trình của quán"), style = MaterialTheme.typography.titleSmall)
        if (state.discounts.isEmpty()) Text(tr("Chưa có chương trình giảm giá nào cho quầy."))
        state.discounts.forEach { d ->
            OutlinedButton(onClick = { apply(OrderDiscountInput(discountId = d.id, reason = ""), d.name) }, Modifier.fillMaxWidth()) {
                Text(d.name, Modifier.weight(1f))
                d.code?.let { Text(tr("Mã {0}", it)) }
            }
        }

        Text(tr("Mã giảm giá"), style = MaterialTheme.typography.titleSmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(code, { code = it; codeError = null }, Modifier.weight(1f), label = { Text(tr("Mã")) }, singleLine = true)
            // The match ignores case and surrounding spaces. A discount whose code is null never
            // matches, because a null receiver equals only null. The discount's own spelling of
            // the code is what gets sent.
            Button(onClick = {
                // A voucher is one of the restaurant's discounts, named by its code.
                val d = state.discounts.firstOrNull { it.code.equals(code.trim(), true) }
                if (d == null) codeError = tr("Mã không đúng hoặc đã hết hạn")
                else apply(OrderDiscountInput(discountId = d.id, code = d.code, reason = ""), d.name)
            }, enabled = code.isNotBlank()) { IText("Áp dụng") }
        }
        codeError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        Text(tr("Giảm tay"), style = MaterialTheme.typography.titleSmall)
        OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Số tiền")) }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The button is enabled only while minor is non-null, which the !! relies on. The
            // label keeps the amount as typed, followed by a percent sign.
            OutlinedButton(onClick = {
                apply(OrderDiscountInput(type = "PERCENT", value = fromMinor(minor!!), reason = ""), tr("Giảm {0}", "${value.trim()} %"))
            }, enabled = minor != null) { IText("Giảm %") }
            // The same parsed amount goes out as a FIXED value, and the label formats it in
            // state.currency.
            OutlinedButton(onClick = {
                apply(OrderDiscountInput(type = "FIXED", value = fromMinor(minor!!), reason = ""), tr("Giảm {0}", formatMoney(fromMinor(minor), state.currency)))
            }, enabled = minor != null, content = DiscountButtonText)
        }
        // On the house is sent as a 100 percent discount. Like the other options it goes through
        // apply, so a selected line goes with it.
        OutlinedButton(onClick = {
            apply(OrderDiscountInput(type = "PERCENT", value = "100", reason = ""), tr("Mời (miễn phí)"))
        }, Modifier.fillMaxWidth()) { IText("Mời — miễn phí cả đơn") }
    }
}
