/*
 * CustomerScreen turns a PosState into a read-only customer view and picks one of three layouts. A
 * paid finished sale shows a centered message with its total. An empty cart with no target order
 * shows a centered greeting. Any other state shows a scrolling list of item rows above a total.
 * Rows come either from the target order's items or from the cart priced by the quote, and the
 * total comes from state.dueMinor for the current charge method. Centered draws both message
 * layouts.
 */
package co.velrario.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.velrario.pos.data.PayMethod

/** Second-screen mode: only what the customer should read, no controls. */
@Composable
fun CustomerScreen(state: PosState) {
    // Read once so that every formatMoney call on the screen uses the same currency.
    val currency = state.currency
    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).padding(32.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val done = state.done
        when {
            // Branches are checked in order, so a paid sale shows its thank-you even while the
            // cart still holds lines; a done sale that is not yet paid falls through to the later
            // branches.
            done != null && done.paid -> Centered(
                tr("Cảm ơn quý khách!"),
                formatMoney(done.total, currency),
            )

            state.cart.isEmpty() && state.target == null -> Centered(tr("Xin chào"), null)

            else -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Rows come from the targeted order if there is one, otherwise from the cart
                // priced by the current quote.
                val target = state.target
                val targetItems = target?.items
                // A target whose items are null falls back to the cart rows, just as no target
                // does.
                val rows: List<Pair<String, String?>> = if (target != null && targetItems != null) {
                    targetItems.map { "${it.quantity}× ${it.title}" to it.total }
                } else {
                    // A quote line is matched by its key against the cart index, so cart line k=2
                    // uses the quote line whose key is 2. With no quote, or no line with that key,
                    // the amount is null and the row shows only its title.
                    state.cart.mapIndexed { k, line ->
                        val gross = state.quote?.lines?.firstOrNull { it.key == k }?.grossAfter
                        "${line.quantity}× ${line.product.displayName}" to gross
                    }
                }
                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The row index is ignored; each Pair is split into the title and the optional
                    // amount.
                    itemsIndexed(rows) { _, (title, amt) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the title all width the amount leaves free, which
                            // keeps the amount at the right edge; longer titles are cut after two
                            // lines.
                            Text(
                                title, fontSize = 22.sp, maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            if (amt != null) Text(formatMoney(amt, currency), fontSize = 22.sp)
                        }
                    }
                }

                HorizontalDivider()

                // The due amount depends on the selected charge method. While it is null, "…" is
                // shown rather than a misleading zero. With no method picked yet, the exact (non-cash)
                // amount is shown.
                val due = state.dueMinor(state.charge?.method ?: PayMethod.CREDIT_CARD)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("Tổng cộng"),
                        fontSize = 28.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    // dueMinor returns minor units, so the value goes through fromMinor before it
                    // is formatted.
                    Text(due?.let { formatMoney(it.fromMinor(), currency) } ?: "…", fontSize = 40.sp, fontWeight = FontWeight.Bold)
                }

            }
        }
    }
}

/**
 * Stacks a large title over an optional subtitle, centered both ways; a null sub draws only the
 * title, as on the greeting.
 */
@Composable
private fun Centered(title: String, sub: String?) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, fontSize = 44.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        if (sub != null) Text(sub, fontSize = 32.sp, color = MaterialTheme.colorScheme.primary)
    }
}
