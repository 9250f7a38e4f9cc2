/*
 * A chip label showing the zone name, or tr("Khác") when the name is empty.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TablesScreenZoneLabel(private val z: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(z.ifEmpty { tr("Khác") })
    }
}
