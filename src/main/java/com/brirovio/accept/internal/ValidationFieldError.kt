/*
 * Serializable validation error for one field, with a message and an optional code that defaults
 * to null.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tb24b9ff06064")
data class ValidationFieldError(val field: String, val message: String, val code: String? = null)
