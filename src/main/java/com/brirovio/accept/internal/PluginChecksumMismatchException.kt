/*
 * Carries the expected and actual plugin APK digests when they differ. The exception message and
 * toString format the pair differently.
 */
package com.brirovio.accept.internal

public data class PluginChecksumMismatchException(
    val expectedDigest: String,
    val actualDigest: String,
) : Exception("plugin APK digest mismatch: expected $expectedDigest, got $actualDigest") {
    override fun toString(): String =
        "PluginDownloadChecksumMismatch(expected=$expectedDigest, actual=$actualDigest)"
}
