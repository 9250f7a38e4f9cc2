package com.brirovio.accept.internal

/**
 * Bound reference to the current JSON held by [JsonHolder].
 */
internal class CurrentJsonFunction(
    private val receiver: JsonHolder
) : () -> String? {
    /**
     * Read on every call, so later holder updates are seen.
     */
    override fun invoke(): String? {
        return receiver.cachedValue
    }
}
