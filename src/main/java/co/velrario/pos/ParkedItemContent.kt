/*
 * Renders one row of the held-orders lazy list. The lazy list calls ParkedItemContent with an item
 * index; it casts the item at that index to an OrderListItemDto and draws it inside a rounded,
 * outlined card whose body is ParkedOrderContent. The card body reads the view model and state
 * captured at construction. Taps on the text call vm.showDetail and the button calls vm.openOrder,
 * both with the order id. The body is skipped only when the composer allows it.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderListItemDto
import kotlin.jvm.internal.Lambda

/**
 * Four-argument item content for a lazy list; items, vm and state are captured once and read on
 * every call.
 */
@OptIn(InternalComposeApi::class)
internal class ParkedItemContent(private val items: List<Any?>, private val vm: PosViewModel, private val state: PosState) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags. When the caller left the scope bits (mask 6) or
        // the index bits (mask 0x30) unset, the composer is asked whether that argument changed,
        // and the answer is folded in.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // With changed = 0 and nothing changed, dirty becomes 2 or 16 = 18, and 18 and 0x93 is 18,
        // not 146, so the body still runs. Only a caller that passes bit 128 can reach 146 and let
        // the composer skip.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The cast throws unless the entry at index is an OrderListItemDto, and index must lie
            // within items.
            val order: OrderListItemDto = items[index].let{ parkedItem -> parkedItem as OrderListItemDto }
            // This replace group must close at the endReplaceGroup below, before the trace ends,
            // or the composer's group nesting no longer matches.
            composer.startReplaceGroup(-2047417261); sourceInformation(composer, "C*550@30729L11,552@30832L772,548@30603L1001:Screens.kt#ugip11")
            val parkedCard: @Composable () -> Unit = {
                Surface(modifier = Modifier
                    .fillMaxWidth()
                    , shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                , content = {
                    ParkedOrderContent(vm = vm, order = order, state = state)
                })
            }
            // A composable lambda is invoked with the composer passed to this item
            (parkedCard as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the card from the last composition as it was.
            composer.skipToGroupEnd()
        }
    }
}

/**
 * Card body of a held order: number, time, table or type, customer and item count, and the
 * total. Tapping the text opens the detail; "Mở đơn" loads the order into the till.
 */
@Composable
internal fun ParkedOrderContent(vm: PosViewModel, order: OrderListItemDto, state: PosState) {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the text column is clickable, so pressing the button does not also open the detail.
        // weight(1f) gives the column the width the button leaves free.
        Column(Modifier.weight(1f).clickable { vm.showDetail(order.id) },
            verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(orderNumberWithCall(order.publicId, order.callNumber), fontWeight = FontWeight.Bold)
            // listOfNotNull drops any null part, such as a missing customer. The middle part
            // prefers the table name, then typeLabel, then the raw order.type: with no table and
            // typeLabel returning null for type "X", it shows "X". Parts are joined with " · " and
            // cut to one line.
            Text(listOfNotNull(
                time(order.createdAt),
                order.tableName?.let { "Bàn {0}".tr(it) } ?: typeLabel(order.type) ?: order.type,
                order.customerName,
                "{0} món".tr(order.itemCount),
            ).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall)
            // The total is formatted in the currency held by state.
            Text(formatMoney(order.total, state.currency), fontWeight = FontWeight.SemiBold)
        }
        // The button stays disabled while state.busy is true.
        OutlinedButton({ vm.openOrder(order.id) }, enabled = !state.busy) { IText("Mở đơn") }
    }
}
