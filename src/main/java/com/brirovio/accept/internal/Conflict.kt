package com.brirovio.accept.internal

/** A conflict error, carrying its error code and message. */
internal data class Conflict(
    val errorCode: String,
    override val message: String,
) : ProviderException(message)
