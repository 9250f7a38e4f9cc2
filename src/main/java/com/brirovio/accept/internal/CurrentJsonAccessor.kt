package com.brirovio.accept.internal

/** Reads the current JSON value held by [receiver]. */
internal class CurrentJsonAccessor(private val receiver: JsonHolder) : () -> String? {
    /**
     * Reads cachedValue on each call, so later updates are seen.
     */
    override fun invoke(): String? = receiver.cachedValue
}
