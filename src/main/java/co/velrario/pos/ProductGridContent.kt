/*
 * Picks the sale screen's product area: a "nothing found" message when a search matches no
 * products, otherwise the product grid with per-product cart counts, scaled by SalePrefs text
 * settings.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.MenuProductDto

internal class ProductGridContent(
    private val products: List<MenuProductDto>,
    private val state: PosState,
    private val prefs: SalePrefs,
    private val currency: String,
    private val cartCounts: Map<String, Int>,
    private val vm: PosViewModel,
    private val headings: Map<String, String>,
) {
    @Composable
    operator fun invoke(m: Modifier) {
        // The message needs both an empty list and a non-blank search, so an empty list with no
        // search still falls through to an empty grid.
        if (products.isEmpty() && !state.search.isNullOrBlank()) {
            Box(
                m.fillMaxHeight().padding(24.dp),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    "Không tìm thấy món nào".tr(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            SaleTextScale(prefs) {
                ProductGrid(
                    products = products,
                    currency = currency,
                    cartCount = remember(cartCounts) { { cartCounts[it] ?: 0 } },
                    onTap = remember(vm) { vm::tapProduct },
                    modifier = m,
                    headings = headings,
                )
            }
        }
    }
}
