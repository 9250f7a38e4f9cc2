package com.brirovio.accept

/** Thrown when an environment key is not recognized. */
public data class UnknownEnvironment(
    val key: String,
) : InitException("Unknown environment: $key")
