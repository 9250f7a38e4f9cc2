/*
 * Suspend predicate that accepts a PayResultEvent only when its requestId equals the given id.
 */
package com.brirovio.accept.internal

internal class IdMatchPredicate(private val targetId: String) : suspend (PayResultEvent) -> Boolean {
    override suspend operator fun invoke(item: PayResultEvent): Boolean = item.requestId == targetId
}
