package com.brirovio.accept.internal

internal class ReceiveBatchAction(val items: ArrayList<RemoteLogRecord>, private val source: BetterStackLogger) {
    // Collects up to 100 records, stopping once the channel yields nothing more.
    suspend operator fun invoke() {
        // Appends to existing items; an empty open channel suspends, and only a closed channel
        // breaks early.
        while (items.size < 100) items += source.recordChannel.receiveCatching().getOrNull() ?: break
    }
}
