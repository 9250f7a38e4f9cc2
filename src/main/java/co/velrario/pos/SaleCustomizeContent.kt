/*
 * Shows a confirmation panel for deleting a saved layout, with its wording chosen by the all flag.
 * Cancel sets the shared confirmReset state to false, and confirm passes the same flag to
 * vm.resetCustomize, so the prompt and the action cover the same scope.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaleCustomizeContent(
    private val all: Boolean,
    private val vm: PosViewModel,
    private val confirmReset: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // When all is true, the prompt covers this device's layout and the shop-wide layout on
            // every device; otherwise it covers only this device's layout, which then falls back
            // to the shop's layout or the default.
            Text(
                if (all) tr("Xoá bố cục của máy này và bố cục chung của quán trên mọi máy?") else tr("Xoá bố cục riêng của máy này? Máy sẽ dùng bố cục của quán, hoặc mặc định nếu quán chưa đặt."),
                color = MaterialTheme.colorScheme.onErrorContainer
            )
            // Both buttons have weight 1f and a 44 dp minimum height, so they split the row
            // evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    { confirmReset.value = false },
                    Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp),
                    content = { Text(tr("Huỷ")) }
                )
                Button(
                    { vm.resetCustomize(all) },
                    Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp),
                    content = { Text(tr("Xoá bố cục")) }
                )
            }
        }
    }
}
