/*
 * Renders the split-bill controls of the charge screen: a title, three tab buttons for the FULL,
 * EVEN and ITEM modes, the body for the chosen mode, then an optional info line. All displayed
 * values come from ChargeState, and every change goes through PosViewModel (setSplitTab,
 * setItemPick), so the UI holds no state of its own and shows new values when charge is
 * recomposed. The locked flag disables every tab, and the ITEM tab also needs byItemOk.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import co.velrario.pos.data.OrderDetailDto

class SplitControlsContent(
  private val charge: ChargeState,
  private val state: PosState,
  private val vm: PosViewModel,
  private val target: OrderDetailDto?,
  private val locked: Boolean,
  private val byItemOk: Boolean,
) {
  /**
   * Being an operator invoke, an instance is called like a composable function, e.g.
   * SplitControlsContent(...)().
   */
  @Composable
  operator fun invoke() {
    Column(
      modifier = Modifier.padding(12.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Text(tr("Chia hoá đơn"), fontWeight = FontWeight.SemiBold)
      Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        SplitTabButton(tr("Toàn bộ"), charge.tab == SplitTab.FULL, !locked) { vm.setSplitTab(SplitTab.FULL) }
        SplitTabButton(tr("Chia đều"), charge.tab == SplitTab.EVEN, !locked) { vm.setSplitTab(SplitTab.EVEN) }
        // Unlike the other two tabs, this one also stays disabled unless byItemOk is true.
        SplitTabButton(tr("Theo món"), charge.tab == SplitTab.ITEM, !locked && byItemOk) { vm.setSplitTab(SplitTab.ITEM) }
      }

      when (charge.tab) {
        // FULL shows no extra controls below the tabs.
        SplitTab.FULL -> Unit
        SplitTab.EVEN -> EvenSplit(state, charge, vm)
        // With a null target, the ITEM tab renders nothing.
        SplitTab.ITEM -> target?.let { order ->
          order.items.forEach { item ->
            val picked = charge.itemPicks[item.id] ?: 0
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
              // Items with no entry in itemPicks count as 0 picked, so they appear unchecked.
              Checkbox(
                checked = picked > 0,
                onCheckedChange = { checked -> vm.setItemPick(item.id, if (checked) item.quantity else 0) },
              )
              Text("${item.quantity}× ${item.title}", Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
              // The stepper appears only for quantity above 1 once something is picked, so single
              // items are toggled by the checkbox alone.
              if (item.quantity > 1) {
                if (picked > 0) {
                  // Decrementing from 1 sets 0, which unchecks the row and hides the stepper.
                  OutlinedButton(onClick = { vm.setItemPick(item.id, picked - 1) }, Modifier.size(48.dp), contentPadding = PaddingValues(0.dp)) {
                    Icon(Icons.Filled.Remove, null, tint = Fire.Ink)
                  }
                  Text(picked.toString(), Modifier.width(28.dp), textAlign = TextAlign.Center)
                  // Increment is disabled at picked == quantity, e.g. 3 of 3, so picks cannot
                  // exceed the line's quantity.
                  OutlinedButton(onClick = { vm.setItemPick(item.id, picked + 1) }, Modifier.size(48.dp), enabled = picked < item.quantity, contentPadding = PaddingValues(0.dp)) {
                    Icon(Icons.Filled.Add, null, tint = Fire.Ink)
                  }
                }
              }
            }
          }
        }
      }

      charge.info?.let { Text(it, maxLines = 2, overflow = TextOverflow.Ellipsis, color = Fire.Success, fontWeight = FontWeight.Medium) }
    }
  }
}
