/*
 * Row-scoped composable passing the Vietnamese "send request" label to IText.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonSendRequest() =
    IText("Gửi yêu cầu")
