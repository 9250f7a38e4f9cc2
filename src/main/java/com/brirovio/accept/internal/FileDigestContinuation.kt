package com.brirovio.accept.internal

import java.io.Closeable
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/** Resume state of [PluginDownloader.saveWithSha256]: its spilled locals, the running
 *  digest and the open stream, plus the resume value and the label. */
internal class FileDigestContinuation(private val downloader: PluginDownloader) {
    /**
     * Spilled state of the suspended call. It is kept here because resume passes nulls for the
     * arguments.
     */
    var first: Any? = null
    var second: Any? = null
    var digest: MessageDigest? = null
    var stream: Closeable? = null
    var buffered: Any? = null
    var offset: Int = 0
    var pending: Any? = null
    var resumeFlags: Int = 0

    @Throws(FileNotFoundException::class, NoSuchAlgorithmException::class)
    fun resume(value: Any?): Any? {
        pending = value
        // The sign bit marks a resume, so saveWithSha256 continues from this object's state
        // instead of starting over.
        resumeFlags = resumeFlags or Int.MIN_VALUE
        return downloader.saveWithSha256(null, null, this@FileDigestContinuation)
    }
}
