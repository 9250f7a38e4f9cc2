/*
 * Draws one tappable product card in a lazy grid. The card asks cartCount for the product's cart
 * quantity and marks itself selected with a primary border when that quantity is above zero. It
 * then passes the product, currency and count to ProductCardContent. Sold-out products skip the
 * cart lookup, are not clickable, and use surfaceVariant with no shadow.
 */
package co.velrario.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.MenuProductDto

/** Full product card; the card body is drawn by [ProductCardContent]. */
@Composable
internal fun LazyGridItemScope.ProductGridItem(
    p: MenuProductDto,
    cartCount: (String) -> Int,
    onAdd: (MenuProductDto) -> Unit,
    currency: String,
) {
    // Forcing 0 for sold-out items means they never show the selected border, even when they are
    // still in the cart.
    val countInCart = if (p.soldOut) 0 else cartCount(p.id)
    val selected = countInCart > 0
    val cardShape = RoundedCornerShape(16.dp)
    Surface(
        modifier = Modifier
            .height(120.dp)
            .clickable(enabled = !p.soldOut) { onAdd(p) },
        shape = cardShape,
        color = if (p.soldOut) MaterialTheme.colorScheme.surfaceVariant
        else MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = if (p.soldOut) 0.dp else 1.5.dp,
        border = if (selected) BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        // lines is 2 only when both sku and posSubtitle are null or blank; a sku of "A1" alone
        // gives 1.
        ProductCardContent(
            product = p,
            lines = if (p.sku.isNullOrBlank() && p.posSubtitle.isNullOrBlank()) 2 else 1,
            currency = currency,
            selected = selected,
            countInCart = countInCart,
        )
    }
}
