/*
 * Deserializable version code, version name, sha256 string and release time; every field is
 * required.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("td9aeb41c1ae2")
@Serializable
internal data class PluginLatestGetResponse(
    val versionCode: Int,
    val versionName: String,
    val sha256: String,
    val releasedAt: String,
)
