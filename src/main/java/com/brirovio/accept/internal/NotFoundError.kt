/*
 * Provider exception for not-found cases, carrying an error code beside the message.
 */
package com.brirovio.accept.internal

data class NotFoundError(val errorCode: String, override val message: String) : ProviderException(message) {
    override fun toString(): String = "NotFound(errorCode=$errorCode, message=$message)"
}
