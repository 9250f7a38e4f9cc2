/*
 * Shows a product name as bold titleMedium text with 6 dp above it. It is an extension on
 * LazyGridItemScope, so it can be called only inside a lazy grid item.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LazyGridItemScope.ProductTitle(name: String) {
    // With no maxLines or overflow set, long names wrap onto as many lines as they need.
    Text(
        modifier = Modifier.padding(top = 6.dp),
        text = name,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
        )
}
