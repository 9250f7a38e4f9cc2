/*
 * Supplies RowScope content that places an 18 dp outlined offer icon, a fixed 4 dp spacer and the
 * tr("Giảm giá") text side by side, in that order.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AppLambda7 {
    /**
     * The icon's null content description marks it as decorative, so the adjacent text carries the
     * accessible label.
     */
    val lambda: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Outlined.LocalOffer, null, Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text(tr("Giảm giá"))
        }
}
