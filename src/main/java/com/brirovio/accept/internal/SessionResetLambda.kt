/*
 * Wraps the downloader's session-reset chain as a suspend () -> Unit callback.
 */
package com.brirovio.accept.internal

internal class SessionResetLambda(private val source: BrirovioPluginDownloader) : suspend () -> Unit {
    override suspend fun invoke() {
        source.sessionClearer.controller().reset()
    }
}
