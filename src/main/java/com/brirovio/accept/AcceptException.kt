package com.brirovio.accept

/** Base type for SDK-surfaced exceptions. */
public sealed class AcceptException(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
