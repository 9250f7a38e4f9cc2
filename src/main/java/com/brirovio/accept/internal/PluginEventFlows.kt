package com.brirovio.accept.internal

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Holder of the shared plugin [events] flow and its read-only view. */
internal object PluginEventFlows {
    /**
     * No replay: collectors only see events emitted after subscribing.
     */
    val events = MutableSharedFlow<ActivateTerminalResultEvent>(extraBufferCapacity = 1)
    val eventFlow = events.asSharedFlow()
}
