package com.brirovio.accept.internal

/** Carries the server's error code and message. */
internal data class BadRequest(val errorCode: String, override val message: String) :
    ProviderException(message)
