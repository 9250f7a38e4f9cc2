/*
 * Turns a per-item span function into an index-based lookup for the tables grid, looking each
 * index up in the stored list first.
 */
package co.velrario.pos

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * items() span lookup by index for the tables grid.
 */
internal class TablesGridItemsSpan(
    @JvmField val span: (LazyGridItemSpanScope.(Any) -> GridItemSpan),
    @JvmField val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's span scope becomes the receiver of span.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
