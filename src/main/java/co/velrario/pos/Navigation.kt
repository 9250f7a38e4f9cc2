/*
 * Builds the POS navigation chrome in Compose: a side rail and a bottom bar, each showing a fixed
 * list of primary tabs plus a trailing overflow item. Each bar keeps its own remembered open flag
 * for the overflow. It passes that flag, with its primary list joined to the caller's hidden set,
 * to the shared dropdown, which lists every remaining Tab entry followed by a sign-out entry.
 * Picking a tab only reports it through onSelect; the caller owns the current tab and passes it
 * back in, while Tab.icon supplies the glyph used in the bars, the menu and the placeholder
 * screen.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Contactless
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Các tab vĩnh viễn trên rail / side-nav. */
private val RAIL_TABS = listOf(Tab.NewOrder, Tab.Tables, Tab.Orders, Tab.Parked, Tab.Shift)

/** Các tab cố định trên thanh dưới. */
private val BOTTOM_TABS = listOf(Tab.NewOrder, Tab.Tables, Tab.Orders)

/**
 * The when has no else branch, so adding a Tab entry fails to compile until it gets an icon here;
 * the eleven branches show Tab has exactly these 11 entries.
 */
val Tab.icon: ImageVector
    get() = when (this) {
        Tab.NewOrder -> Icons.Outlined.ShoppingCart
        Tab.Tables -> Icons.Outlined.GridView
        Tab.Orders -> Icons.AutoMirrored.Outlined.ReceiptLong
        Tab.Parked -> Icons.Outlined.PauseCircle
        Tab.Shift -> Icons.Outlined.Wallet
        Tab.Discounts -> Icons.Outlined.LocalOffer
        Tab.Clock -> Icons.Outlined.Fingerprint
        Tab.Withdraw -> Icons.Outlined.Payments
        Tab.Printers -> Icons.Outlined.Print
        Tab.Terminal -> Icons.Outlined.Contactless
        Tab.Account -> Icons.Outlined.AccountCircle
    }

/** Rail: 5 nút chính + nút “…” đẩy xuống đáy. */
@Composable
fun PosRail(
    current: Tab,
    onSelect: (Tab) -> Unit,
    onSignOut: () -> Unit,
    hidden: Set<Tab> = emptySet(),
) {
    NavigationRail(header = { Icon(Icons.Outlined.Storefront, contentDescription = tr("Cửa hàng")) }) {
        RAIL_TABS.forEach { tab ->
            NavigationRailItem(
                selected = current == tab,
                onClick = { onSelect(tab) },
                icon = { Icon(tab.icon, contentDescription = tab.label) },
                label = { Text(tab.label) },
            )
        }
        // Inside the rail's column this weighted spacer takes all leftover height, so the overflow
        // item sits at the bottom edge.
        Spacer(Modifier.weight(1f))
        // Remembered per rail instance; the item's click only opens it, and MoreIcon's onDismiss
        // is the only path that closes it again.
        var moreOpen by remember { mutableStateOf(false) }
        // Shows as selected whenever the current tab is not one of the five rail tabs, that is
        // when it was reached from the menu or belongs to hidden.
        NavigationRailItem(
            selected = current !in RAIL_TABS,
            onClick = { moreOpen = true },
            icon = { MoreIcon(moreOpen, { moreOpen = false }, current, RAIL_TABS + hidden, onSelect, onSignOut) },
            label = { Text(tr("Thêm")) },
        )
    }
}

/** Thanh dưới: 3 nút chính (New Order / Tables / Orders) + “…” tổng hợp mọi thứ còn lại. */
@Composable
fun PosBottomBar(
    current: Tab,
    onSelect: (Tab) -> Unit,
    onSignOut: () -> Unit,
    hidden: Set<Tab> = emptySet(),
) {
    NavigationBar {
        BOTTOM_TABS.forEach { tab ->
            NavigationBarItem(
                selected = current == tab,
                onClick = { onSelect(tab) },
                icon = { Icon(tab.icon, contentDescription = tab.label) },
                label = { Text(tab.label) },
            )
        }
        // Same open flag as the rail's, but kept separately for the bottom bar, so the two menus
        // never share state.
        var moreOpen by remember { mutableStateOf(false) }
        // With hidden empty, the menu here lists 11 − 3 = 8 tabs, against 11 − 5 = 6 from the
        // rail; each tab added to hidden drops one more.
        NavigationBarItem(
            selected = current !in BOTTOM_TABS,
            onClick = { moreOpen = true },
            icon = { MoreIcon(moreOpen, { moreOpen = false }, current, BOTTOM_TABS + hidden, onSelect, onSignOut) },
            label = { Text(tr("Thêm")) },
        )
    }
}

/** Cụm “…” dùng chung cho cả rail và bottom bar — liệt kê mọi tab KHÔNG nằm ở `shown`. */
@Composable
private fun MoreIcon(
    expanded: Boolean,
    onDismiss: () -> Unit,
    current: Tab,
    shown: List<Tab>,
    onSelect: (Tab) -> Unit,
    onSignOut: () -> Unit,
) {
    // The Box anchors the dropdown to the overflow icon, so the menu opens next to it rather than
    // at the screen origin.
    Box {
        Icon(Icons.Outlined.MoreHoriz, null)
        DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
            // Anything in shown is excluded, so tabs passed as hidden never appear anywhere; the
            // current tab stays listed but is tinted with the primary color. Each click closes the
            // menu before reporting the selection, so the open flag is already false when the
            // caller switches tabs.
            Tab.entries.filter { it !in shown }.forEach { tab ->
                DropdownMenuItem(
                    text = { Text(tab.label, color = if (current == tab) MaterialTheme.colorScheme.primary else Color.Unspecified) },
                    onClick = { onDismiss(); onSelect(tab) },
                    leadingIcon = { Icon(tab.icon, null) },
                )
            }
            // Sign-out is always the last entry, below a divider, even when the filtered tab list
            // above it is empty.
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text(tr("Đăng xuất")) },
                onClick = { onDismiss(); onSignOut() },
                leadingIcon = { Icon(Icons.AutoMirrored.Outlined.Logout, null) },
            )
        }
    }
}

/**
 * Placeholder screen for a tab without content: its icon at 48dp in the primary tint, its label in
 * titleLarge, and a fixed caption in the muted onSurfaceVariant color, stacked with 8dp gaps and
 * centered in all the space it is given.
 */
@Composable
fun ComingSoon(tab: Tab) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(tab.icon, null, Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
            Text(tab.label, style = MaterialTheme.typography.titleLarge)
            Text(tr("Đang làm — có trong bản sau"), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
