/*
 * Fetches the device ID from the register service, yielding null when the fetch fails.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.Accept

internal object ValueLambda : suspend () -> String? {
    override suspend fun invoke(): String? = Accept.container.registerService.fetchDeviceId().getOrNull()
}
