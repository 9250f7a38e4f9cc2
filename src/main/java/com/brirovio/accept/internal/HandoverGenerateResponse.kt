/*
 * Serializable data holder carrying a single code string.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name replaces the class name in its serial descriptor.
 */
@Serializable
@SerialName("t8fa40da3b494")
internal data class HandoverGenerateResponse(
    val code: String,
)
