package com.brirovio.accept.internal

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * SDK-wide event flow without replay and with one slot of extra buffer.
 */
object EventBus {
    /**
     * With no replay, events sent with no subscriber are lost. One buffer slot absorbs a slow
     * collector.
     */
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    val sharedEvents: SharedFlow<Any> = events.asSharedFlow()
}
