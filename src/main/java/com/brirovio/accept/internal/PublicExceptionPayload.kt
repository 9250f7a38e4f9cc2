/*
 * Error body read by BackendCaller; message and errorCode are required, a missing errors list
 * decodes as null.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("t3001fe536cb7")
@Serializable
internal data class PublicExceptionPayload(
    val message: String,
    val errorCode: String,
    val errors: List<ValidationFieldError>? = null,
)
