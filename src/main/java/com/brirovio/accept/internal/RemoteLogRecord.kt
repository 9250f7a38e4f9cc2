/*
 * Defines one serializable log entry that holds the message, level, tag, and app, environment and
 * device details.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, deviceId and error may be absent and then become null.
 */
@Serializable
@SerialName(value = "t0log")
internal data class RemoteLogRecord(
    val dt: String,
    val level: String,
    val message: String,
    val tag: String,
    val audience: String,
    val environment: String,
    val sdkVersion: String,
    val applicationId: String,
    val os: String,
    val deviceBrand: String,
    val deviceModel: String,
    val deviceId: String? = null,
    val error: String? = null,
)
