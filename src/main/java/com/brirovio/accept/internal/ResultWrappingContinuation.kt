package com.brirovio.accept.internal

import kotlin.Result
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Resume state of [OrganizationConfigMapper.mapConfig]: the resume value and the label.
 * A finished call is handed back as a [Result].
 */
internal class ResultWrappingContinuation(private val owner: OrganizationConfigMapper) {
    var result: Any? = null
    var resumeFlags: Int = 0

    fun resume(value: Any?): Any? {
        result = value
        // The sign bit tells mapConfig this is a resume rather than a first call.
        resumeFlags = resumeFlags or Int.MIN_VALUE
        val outcome = owner.mapConfig(this@ResultWrappingContinuation)
        // A suspension marker passes through unwrapped. Only a finished value becomes
        // Result.success.
        if (outcome === COROUTINE_SUSPENDED) return outcome
        return kotlin.Result.success(outcome)
    }
}
