/*
 * Draws a product's cart state centred inside a Box. When the product is in the cart, it shows a
 * bold labelLarge count in the theme's onPrimary colour with 8 dp side padding. Otherwise it shows
 * an 18 dp outlined add icon tinted with the primary colour. The caller supplies both inputs, and
 * nothing here changes the cart.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Shows the cart count for a product already in the cart, otherwise an add icon.
@Composable
fun ProductCartControl(inCart: Boolean, count: Int) {
    Box(contentAlignment = Alignment.Center) {
        // Only inCart picks the branch. A count of 0 with inCart true still prints "0", and any
        // count with inCart false shows the icon instead.
        if (inCart) {
            Text(
                text = count.toString(),
                modifier = Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
                )
        } else {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // give it no label.
            Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
