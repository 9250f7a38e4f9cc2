/*
 * Lazy-list item content passing a tr-wrapped "nothing pending" notice to Muted.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.EmptyPendingNotice() =
    Muted(tr("Không có yêu cầu nào đang chờ."))
