/*
 * Renders the list element at an index through MineRow and ignores the scope it is passed.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import co.velrario.pos.data.CashWithdrawalItemDto

class MineItemContent(private val items: List<*>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An element of any other type throws ClassCastException here, and so does an index
        // outside the list, with its own exception.
        val it = items[index] as CashWithdrawalItemDto
        MineRow(it)
    }
}
