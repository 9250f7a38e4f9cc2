/*
 * Maps a lazy-list index to the key the given function picks for the item at that index.
 */
package co.velrario.pos

import kotlin.jvm.internal.Lambda

internal class ParkedItemKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Int) -> Any? {
    override operator fun invoke(index: Int): Any? =
        key(items[index])
}
