/*
 * Draws one cart line as a lazy-list item from the cart line, the shared PosState and the price
 * quote. Tapping the summary row calls selectLine on the view model. The line whose key equals
 * activeKey gets a second row of controls. Quantity and takeaway changes go to the view model. The
 * edit button writes the line into the caller's editing state instead of changing the cart.
 */
package co.velrario.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One line of the cart list: label, options, takeaway/note meta and the quoted price.
 * The active line additionally shows quantity, takeaway and edit controls.
 */
@Composable
internal fun LazyItemScope.CartPanelLineContent(
    index: Int,
    line: CartLine,
    st: PosState,
    activeKey: String?,
    vm: PosViewModel,
    dineIn: Boolean,
    currency: String,
    editing: MutableState<CartLine?>,
) {
    // The quote line is found by the item's index in the list, not by line.key, so the shown price
    // depends on the quote's lines being keyed by cart position.
    val quoteLine = st.quote?.lines?.firstOrNull { it.key == index }
    val active = line.key == activeKey
    // The highlight appears only when this line is active and the cart holds more than one line; a
    // single line is never tinted.
    Column(
        Modifier.fillMaxWidth().background(
            if (active && st.cart.size > 1) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f) else Color.Transparent,
            RoundedCornerShape(8.dp),
        )
    ) {
        // Only this row is clickable, so taps on the control row below do not call selectLine
        // again.
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = SaleLayout.lineMinHeight(st.salePrefs.lineSize).dp)
                .clickable { vm.selectLine(line.key) }
                .padding(horizontal = 6.dp, vertical = (SaleLayout.lineMinHeight(st.salePrefs.lineSize).dp - 32.dp) / 2),
            verticalAlignment = Alignment.Top,
        ) {
            // The weight lets the text column take all width left after the spacer and price, so a
            // long name wraps or ellipsizes instead of pushing the price off.
            Column(Modifier.weight(1f)) {
                Text(
                    SaleLayout.lineLabel(line.quantity, line.product.displayName),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // An option with no name is shown by its id.
                if (line.options.isNotEmpty()) {
                    Text(
                        line.options.joinToString(", ") { it.name.ifBlank { it.id } },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // listOfNotNull drops the takeaway tag outside dine-in and drops a blank note, so
                // the meta row is omitted when neither applies.
                val meta = listOfNotNull(
                    tr("Mang đi").takeIf { line.takeaway && dineIn },
                    line.note.takeIf { !it.isBlank() },
                )
                if (meta.isNotEmpty()) {
                    Text(
                        meta.joinToString(" · "),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // An ellipsis stands in until a quote exists and has a line at this index.
            Text(
                quoteLine?.let { formatMoney(it.grossAfter, currency) } ?: "…",
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
        }
        // Quantity, takeaway and edit controls are composed only for the active line.
        if (active) {
            Row(
                Modifier.fillMaxWidth().padding(start = 6.dp, top = 0.dp, end = 6.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each press sends a delta of one; the view model decides what happens at low
                // quantities.
                QtyButton("−") { vm.changeQuantity(line.key, -1) }
                Text("${line.quantity}", Modifier.width(28.dp), fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
                QtyButton("+") { vm.changeQuantity(line.key, 1) }
                Spacer(Modifier.weight(1f))
                // The takeaway toggle is offered only for dine-in, matching when the tag is shown
                // above.
                if (dineIn) {
                    // editLine is passed the current note and quantity unchanged, so a tap flips
                    // only the takeaway flag.
                    FilterChip(
                        selected = line.takeaway,
                        onClick = { vm.editLine(line.key, line.note, !line.takeaway, line.quantity) },
                        label = { Text(tr("Mang đi")) },
                        modifier = Modifier.heightIn(min = 44.dp),
                    )
                }
                // The dialog or sheet that uses editing is outside this composable; this button
                // only supplies the line to edit.
                OutlinedButton(
                    onClick = { editing.value = line },
                    modifier = Modifier.height(44.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp),
                ) { Icon(Icons.Default.Edit, null) }
            }
        }
    }
}
