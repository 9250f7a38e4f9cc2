/*
 * Shows the outlined notifications icon inside a Box-scoped slot.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object TableExtrasLambda5 {
@Composable
fun BoxScope.invoke(): Unit {
// The contentDescription, "Thông báo" (notifications) passed through tr, is what accessibility
// services announce for this icon.
Icon(Icons.Outlined.Notifications, contentDescription = tr("Thông báo"))
}
}
