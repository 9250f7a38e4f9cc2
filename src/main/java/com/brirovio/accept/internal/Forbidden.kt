/*
 * Failure type pairing a backend error code with its message.
 */
package com.brirovio.accept.internal

internal data class Forbidden(
    val errorCode: String,
    override val message: String,
) : ProviderException(message)
