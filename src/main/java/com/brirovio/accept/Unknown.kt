package com.brirovio.accept

/** Thrown for an unknown error, wrapping its cause. */
public data class Unknown(
    override val cause: Throwable,
) : AcceptException("unknown error", cause)
