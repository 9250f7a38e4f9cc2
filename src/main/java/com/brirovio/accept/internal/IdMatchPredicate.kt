package com.brirovio.accept.internal

private class IdMatchPredicate(private val targetId: String) {
    /**
     * Exact, case-sensitive requestId match; true only for events of this request.
     */
    suspend operator fun invoke(item: PayResultEvent): Boolean = item.requestId == targetId
}
