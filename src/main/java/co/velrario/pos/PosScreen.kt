/*
 * Root layout of the till. It puts the tab navigation in a side rail when the window is at least
 * 600 dp wide, or in a bottom bar when it is narrower. Above the current tab it shows a title row
 * with status chips, the update button, refresh and notifications. Whenever state.tab changes, it
 * asks the view model to refresh that tab; the content itself is chosen by a when over Tab.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The till's shell: the rail (wide) or the bottom bar (narrow), a top row, and the current tab. */
@Composable
fun PosScreen(state: PosState, model: PosViewModel) {
    // Built once per composition and shared by the rail and the bottom bar, so both behave the
    // same.
    val onSelect = PosScreenSelectTab(model)
    val onSignOut = PosScreenSignOut(model)
    // Each tab shows what it holds now: entering it re-pulls its data, as its reload button does.
    LaunchedEffect(state.tab) { model.refreshTab() }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Only one of the two navigations is shown: the rail sits left of the content when wide,
        // and the bar sits under the content when narrow.
        val wide = maxWidth >= 600.dp
        Row(Modifier.fillMaxSize()) {
            if (wide) PosRail(state.tab, onSelect, onSignOut, state.hiddenTabs)
            Column(Modifier.weight(1f)) {
                PosTopRow(state, model)
                // Weighted so the tab content takes all the height left between the top row and
                // the bottom bar.
                Box(Modifier.weight(1f).fillMaxWidth()) { TabContent(state, model) }
                if (!wide) PosBottomBar(state.tab, onSelect, onSignOut, state.hiddenTabs)
            }
        }
    }
}

@Composable
private fun PosTopRow(state: PosState, model: PosViewModel) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The weighted title pushes the chips and buttons to the right end of the row.
        Text(state.tab.label, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        if (state.onlinePaused) OnlinePausedChip()
        // The update button appears only when a newer app is known, and it shows that version's
        // name.
        state.latestApp?.let { TextButton(model::openUpdate) { Text(tr("Có bản mới {0}", it.versionName)) } }
        IconButton(model::refreshTab, content = RefreshIcon)
        NotificationBell(state, model)
    }
}

@Composable
private fun TabContent(state: PosState, model: PosViewModel) {
    // Any tab not listed here falls through to ComingSoon; the withdraw screen is given
    // model.withdraw instead of the whole state.
    when (state.tab) {
        Tab.NewOrder -> SaleScreen(state, model)
        Tab.Tables -> TablesScreen(state, model)
        Tab.Orders -> OrdersScreen(state, model)
        Tab.Parked -> ParkedScreen(state, model)
        Tab.Shift -> ShiftScreen(state, model)
        Tab.Withdraw -> WithdrawScreen(model.withdraw)
        Tab.Terminal -> TerminalSettingsScreen(state, model)
        Tab.Discounts -> DiscountsScreen(state, model)
        Tab.Clock -> ClockScreen(state, model)
        Tab.Account -> AccountScreen(state, model)
        Tab.Printers -> PrintersScreen(state, model)
        else -> ComingSoon(state.tab)
    }
}
