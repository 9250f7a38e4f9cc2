/*
 * Maps a lazy-list index to the content type the given function returns for the item at that
 * index.
 */
package co.velrario.pos

import kotlin.jvm.internal.Lambda

internal class ParkedItemTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Int) -> Any? {
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
