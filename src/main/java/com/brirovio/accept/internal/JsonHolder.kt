package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.AcceptTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Holds a [Json] instance, a string state flow and a cached string value.
 */
internal class JsonHolder {
    /**
     * With encodeDefaults off, properties still equal to their defaults are left out of the
     * output.
     */
    val json = Json { configureJson(this) }

    /** `null` until set. */
    val valueFlow = MutableStateFlow<AcceptTheme?>(null)

    val jobStatus = valueFlow.asStateFlow()

    /**
     * Volatile makes writes visible to other threads. A read followed by a write is still not
     * atomic.
     */
    @Volatile
    var cachedValue: String? = null

    private companion object {
        private fun configureJson(builder: JsonBuilder) {
            builder.encodeDefaults = false
        }
    }

}
