/*
 * Renders a clickable card for one team member in a clock list, with a name line and a status line
 * built from the member's punch and PIN state. The border and status text use Fire.Success
 * whenever a punch exists and fall back to theme colors otherwise. Picking a member only writes to
 * whoState, which the caller owns and reads.
 */
package co.velrario.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.velrario.pos.data.TeamMemberDto

/**
 * Draws one team member row; tapping it picks the member into whoState.
 */
@Composable
internal fun ClockMemberItem(
    m: TeamMemberDto,
    whoState: MutableState<TeamMemberDto?>,
) {
    val p = m.punch
    // The first match wins: no punch, then an open break, then a plain check-in, so a set
    // breakStartedAt hides the check-in time; substringAfter(' ') keeps what follows the first
    // space and returns the whole string if there is none.
    val status = when {
        p == null -> tr("Chưa vào ca")
        p.breakStartedAt != null -> tr("Đang nghỉ từ {0}", pragueDateTime(p.breakStartedAt).substringAfter(' '))
        else -> tr("Vào ca lúc {0}", pragueDateTime(p.checkIn).substringAfter(' '))
    }
    // Selecting a member is only possible once a PIN is set (see `enabled` below).
    val onTouch = remember(m) {
        {
            // The whole member object is stored, replacing any earlier pick.
            whoState.value = m
        }
    }
    // The card fills the width and has a 1dp rounded border whose color shows whether a punch
    // exists.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = m.hasPin,
                onClick = onTouch
            ),
        shape = RoundedCornerShape(12.dp),
        border = androidx.compose.foundation.BorderStroke(
            1.dp,
            if (p != null) {
                Fire.Success
            } else {
                MaterialTheme.colorScheme.outlineVariant
            }
        ),
    ) {
        Column(
            Modifier
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Falls back to email when name is null.
            Text(
                m.name ?: m.email,
                fontWeight = FontWeight.SemiBold
            )
            // With a PIN the line joins profileName (or role when that is null) and the status
            // with a middle dot; without one a setup hint replaces the status entirely.
            val msg = if (m.hasPin) {
                "${(m.profileName ?: m.role)} · " + status
            } else {
                tr("Chưa đặt PIN — đặt PIN trong Admin → Nhân viên")
            }
            // The color follows the punch, even when the PIN hint is shown.
            Text(
                msg,
                color = if (p != null) {
                    Fire.Success
                } else {
                    MaterialTheme
                        .colorScheme
                        .onSurfaceVariant
                },
                style = MaterialTheme
                    .typography
                    .bodySmall
            )
        }
    }
}
