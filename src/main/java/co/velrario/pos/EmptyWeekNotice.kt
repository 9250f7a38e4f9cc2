/*
 * Lazy-list item content passing a tr-wrapped notice about no requests in seven days to Muted.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.EmptyWeekNotice() =
    Muted(tr("Chưa có yêu cầu nào trong 7 ngày qua."))
