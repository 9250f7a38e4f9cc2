package com.brirovio.accept.internal

/**
 * An unauthorized failure. Carries the error code and the message.
 */
data class UnauthorizedError(
  val code: String,
  override val message: String
) : ProviderException(message) {
  /**
   * Prints the code and message only, labelled Unauthorized instead of the data-class default.
   */
  override fun toString(): String = "Unauthorized(errorCode=$code, message=$message)"
}
