package com.brirovio.accept.internal

import com.brirovio.accept.AcceptException
import com.brirovio.accept.Unknown
import kotlin.coroutines.cancellation.CancellationException

/**
 * The success value, or the failure rethrown: cancellations and SDK errors as they are, anything
 * else wrapped in Unknown.
 */
internal fun <T> Result<T>.unwrap(): T = getOrElse { error ->
    when (error) {
        is CancellationException, is AcceptException -> throw error
        else -> throw Unknown(error)
    }
}
