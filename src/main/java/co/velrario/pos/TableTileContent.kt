/*
 * Wraps a table tile's body in an object that is itself a composable lambda: the constructor
 * captures every input, and invoke() draws them top to bottom in one padded column. The header row
 * and status label always render. Below them comes the order summary, else the reservation time,
 * else nothing. Both callbacks and the enabled flag go to TableTileActions unchanged.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.People
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.TableOrderDto

// Nội dung một ô bàn: tên + số người, nhãn trạng thái theo màu riêng, rồi
// "m món · tổng" khi có đơn, hoặc "Đặt lúc …" khi bàn đã được đặt.
internal class TableTileContent(
    private val label: String,
    private val labelColor: Color,
    private val order: TableOrderDto?,
    private val currency: String,
    private val table: TableDto,
    private val onMove: ((TableMove) -> Unit)?,
    private val onParty: (() -> Unit)?,
    private val enabled: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the name all the width left after the icon and count, which
                // keeps those two pinned to the row's right edge.
                Text(
                    table.name,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    Icons.Outlined.People,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Có đơn thì hiện số người của đơn; chưa có đơn thì hiện sức
                // chứa của bàn.
                Text(
                    " ${order?.partySize ?: table.capacity}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(label, style = MaterialTheme.typography.labelLarge, color = labelColor)
            // The order takes priority, so a table with an order never shows its reservation time,
            // even if it has one.
            if (order != null) {
                // The item count and the total are joined by a middle dot. For example, itemCount
                // 3 gives tr("{0} món", 3), then the dot, then formatMoney of the total in the
                // given currency.
                Text(
                    "${tr("{0} món", order.itemCount)} · ${formatMoney(order.total, currency)}",
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // let skips the Text when reservationTime is null, so no empty line takes up space
                // in the tile.
                table.reservationTime?.let { t ->
                    Text(
                        tr("Đặt lúc {0}", time(t)),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Hàng nút thao tác chỉ hiện khi có ít nhất một hành động.
            if (onMove != null || onParty != null) {
                // FlowRow wraps the buttons onto new lines when the tile is too narrow, with 8dp
                // gaps both across and down.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Either callback may still be null here; TableTileActions receives them as
                    // they are, along with enabled.
                    TableTileActions(onMove, enabled, onParty)
                }
            }
        }
    }
}
