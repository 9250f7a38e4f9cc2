/*
 * Holds one zone name in an object that serves as a lazy grid item's content lambda, so the header
 * is built where the zone is known and drawn later by the grid. The scope argument is not used.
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

// Tiêu đề khu trong lưới bàn; khu không tên hiện là "Khác".
internal class TablesScreenGridLabel(private val z: String) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // The 6dp top padding separates each header from the tiles of the zone above it.
        Text(
            z.ifEmpty { tr("Khác") },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
