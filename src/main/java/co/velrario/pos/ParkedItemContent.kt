package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.OrderListItemDto
import kotlin.jvm.internal.Lambda

internal class ParkedItemContent(private val items: List<Any?>, private val vm: PosViewModel, private val state: PosState) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left the scope bits unset, scope is compared here and marked 4 if
        // changed or 2 if unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // The index is handled the same way in its own bits: 32 if changed, 16 if unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The item may skip only when the masked flags equal 146, meaning scope and index were
        // both reported unchanged. Bit 0 forces execution.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // This cast throws unless every entry in items is an OrderListItemDto.
            val order: OrderListItemDto = items[index].let{ parkedItem -> parkedItem as OrderListItemDto }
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
            // Closes the replace group opened above, so start and end stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
