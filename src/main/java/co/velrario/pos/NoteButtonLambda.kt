/*
 * Supplies RowScope content that places an 18 dp outlined edit-note icon, a 4 dp spacer and the
 * tr("Ghi chú") text side by side, in that order.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object NoteButtonLambda {
    /**
     * maxLines = 1 keeps the label on one line, so a narrow row clips it instead of growing
     * taller. The icon's null description leaves it decorative.
     */
    val lambda: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Outlined.EditNote, null, Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text(tr("Ghi chú"), maxLines = 1)
        }
}
