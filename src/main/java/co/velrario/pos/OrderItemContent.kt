/*
 * Draws one row of an order's detail list inside a lazy list, showing quantity and title, an
 * optional note, and the line total formatted in the given currency. Tapping the row writes its
 * item into the shared lineAction state, which whoever holds that state reads to act on the chosen
 * line.
 */
package co.velrario.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import co.velrario.pos.data.OrderDetailItemDto

internal class OrderItemContent(
    private val items: List<OrderDetailItemDto>,
    private val lineAction: MutableState<OrderDetailItemDto?>,
    private val currency: String,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val dto = items[index]
        // The row is at least 48dp tall, and its click lambda is remembered per item, so it is
        // rebuilt only when dto changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(onClick = remember(dto) { { lineAction.value = dto } })
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take the space left after the total, so long titles
            // wrap to two lines and then ellipsize.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "${dto.quantity}× ${dto.title}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Null or blank notes are dropped, so a note of "  " adds no empty second line.
                val note = dto.note?.takeIf { it.isNotBlank() }
                if (note != null) {
                    Text(
                        text = note,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1
                    )
                }
            }
            Text(
                text = formatMoney(dto.total, currency),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
