/*
 * Renders a Teya connection panel: a status row with a matching icon and tint, the connection time
 * when known, a notice when the platform isn't ready, and connect and disconnect buttons. Status
 * comes from conn, readiness from st and the busy flag from state. Connect calls vm directly,
 * while disconnect is routed through the caller's onDisconnect.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Contactless
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import co.velrario.pos.data.TeyaConnectionDto
import co.velrario.pos.data.TeyaStatusDto

@Composable
fun TerminalSettingsConnectionContent(
  conn: TeyaConnectionDto?,
  st: TeyaStatusDto,
  vm: PosViewModel,
  state: PosState,
  connected: Boolean,
  onDisconnect: () -> Unit,
) {
  // Only a status of exactly "CONNECTED" counts as linked; a null conn or any other status string
  // gets the error-tinted not-connected triple.
  val (icon, tint, label) = if (conn != null && conn.status == "CONNECTED") {
    // reconnectRequired overrides the success look with a warning, even while the status reads
    // CONNECTED.
    if (conn.reconnectRequired) Triple(
      Icons.Outlined.Warning,
      Fire.Warning,
      tr("Kết nối bị ngắt — cần kết nối lại"),
    )
    else Triple(Icons.Outlined.CheckCircle, Fire.Success, tr("Đã kết nối"))
  } else {
    Triple(
      Icons.Outlined.ErrorOutline,
      MaterialTheme.colorScheme.error,
      tr("Chưa kết nối"),
    )
  }
  Row(verticalAlignment = Alignment.CenterVertically) {
    // The icon has no content description; the label text beside it carries the meaning.
    Icon(icon, null, Modifier.size(20.dp), tint)
    Spacer(Modifier.width(8.dp))
    Text(label, color = tint, fontWeight = FontWeight.SemiBold)
  }
  // Shown whenever connectedAt is set, whatever the status.
  conn?.connectedAt?.let {
    Text(
      tr("Từ {0}", pragueDateTime(it)),
      style = MaterialTheme.typography.bodySmall,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
  if (!st.platformReady) {
    Text(tr("Kassaly chưa bật Teya trên máy chủ."), color = MaterialTheme.colorScheme.error)
  }
  Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
  ) {
    // Enabled only when platformReady is true and no request is busy; its label follows the
    // caller's connected flag rather than conn.
    Button(
      onClick = vm::startTeyaConnect,
      modifier = Modifier.weight(1f),
      enabled = st.platformReady && !state.busy,
    ) {
      IconText(
        Icons.Outlined.Contactless,
        if (connected) tr("Kết nối lại") else tr("Kết nối Teya"),
      )
    }
    // Offered for any existing record, whatever its status; pressing it only asks the
    // caller for a confirmation.
    if (conn != null) {
      // Unlike connect, this button ignores platformReady and waits only for busy to clear.
      OutlinedButton(
        onClick = onDisconnect,
        modifier = Modifier.weight(1f),
        enabled = !state.busy,
      ) {
        Text(tr("Ngắt kết nối"))
      }
    }
  }
}
