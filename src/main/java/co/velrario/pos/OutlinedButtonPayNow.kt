package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The parenthesised part is in the same label string, not in a separate text.
 */
@Composable
internal fun RowScope.OutlinedButtonPayNow() =
    IText(
        "Trả luôn (tôi đang ở máy)",
    )
