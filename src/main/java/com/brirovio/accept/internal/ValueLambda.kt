package com.brirovio.accept.internal

import com.brirovio.accept.Accept

internal object ValueLambda : suspend () -> Any? {
    /**
     * A failed device id fetch yields null rather than throwing.
     */
    override suspend fun invoke(): Any? = Accept.container.registerService.value.fetchDeviceId().getOrNull()
}
