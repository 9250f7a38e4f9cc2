/*
 * Shows a section heading whose text includes the current number of pending withdrawals.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class PendingSectionTitle(private val state: State<WithdrawState>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading state.value here makes the heading recompose when WithdrawState changes, and
        // pending.size is passed to tr with the {0} template.
        SectionTitle(tr("Chờ duyệt ({0})", state.value.pending.size))
    }
}
