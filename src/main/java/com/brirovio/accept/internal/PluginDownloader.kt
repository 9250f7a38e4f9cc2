package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.NoInternetConnection
import com.brirovio.accept.PluginDownloadNotPermitted
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import java.io.IOException
import java.security.DigestOutputStream
import java.security.MessageDigest

/**
 * Downloads and verifies a distributed Plugin.
 *
 * A 3xx response from the download endpoint is resolved manually: its `Location` is fetched with
 * a separate client built by [HttpServiceHolder], which is closed once the body has been saved.
 */
internal class PluginDownloader(
    private val client: HttpServiceHolder,
) {

    /**
     * Fetches the plugin through [BackendCaller], mapping a [ForbiddenError] and an [HttpError]
     * with status 403 to [PluginDownloadNotPermitted].
     */
    suspend fun fetchSafely(): Result<PluginLatestGetResponse> =
        BackendCaller.executeCall<PluginLatestGetResponse> { client.linkApi().latestVersion() }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { failure ->
                val notPermitted =
                    (failure as? Forbidden)?.let { PluginDownloadNotPermitted }
                        ?: ((failure as? HttpError)?.let { if (it.statusCode == 403) PluginDownloadNotPermitted else null }
                            ?: failure)
                Result.failure(notPermitted)
            },
        )

    /**
     * Downloads the plugin to [destination], then checks the SHA-256 of the written bytes against
     * [expectedDigest]. Any failure deletes the file, is logged as [PluginDistributionFailureLog]
     * and is returned as a failed result; an [IOException] is replaced by [NoInternetConnection].
     */
    suspend fun downloadAndVerify(id: Int, expectedDigest: String, destination: File): Result<File> =
        runCatching {
            try {
                val actualDigest = resolveRedirects(id, destination)
                // Case is ignored because the computed digest is lowercase hex and the expected
                // one may not be.
                if (!actualDigest.equals(expectedDigest, ignoreCase = true)) {
                    throw PluginChecksumMismatchException(expectedDigest, actualDigest)
                }
                AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { describeDownload(id, destination) }
                destination
            } catch (failure: Throwable) {
                // Removes a partial or mismatched file so no unverified plugin stays at the
                // destination; rethrowing lets recoverCatching log it.
                destination.delete()
                throw failure
            }
        }.recoverCatching { failure ->
            AcceptLog.warn(failure, PluginDistributionFailureLog.INSTANCE, 0)
            // The original failure is logged first; only then is an IOException reported as
            // NoInternetConnection.
            throw if (failure is IOException) NoInternetConnection else failure
        }

    /**
     * Requests the plugin and saves its body to [destination]; a redirect is followed to its
     * `Location`. Returns the SHA-256 of the saved bytes as lowercase hex.
     */
    private suspend fun resolveRedirects(id: Int, destination: File): String {
        val response = client.authorizedLinkApi().downloadPlugin(id).response
        val status = response.status.value
        if (status in REDIRECT_STATUS_RANGE) {
            val location = response.headers[HttpHeaders.Location] ?: throw PluginRedirectMissingException()
            // The redirect target is fetched with its own client, and use closes it after the body
            // is saved.
            return client.buildHttpClient().use { storage ->
                storage.prepareRequest {
                    url(location)
                    method = HttpMethod.Get
                }.execute { redirectResponse -> redirectResponse.saveWithSha256(destination) }
            }
        }

        if (response.status.isSuccess()) return response.saveWithSha256(destination)
        // A 403 is reported as PluginDownloadNotPermitted, the same as in fetchSafely.
        if (response.status.value == 403) {
            throw PluginDownloadNotPermitted
        }
        throw response.toResult()
    }

    /** Streams [response] into [destination] and returns the SHA-256 of every byte streamed. */
    private suspend fun HttpResponse.saveWithSha256(destination: File): String {
        destination.parentFile?.mkdirs()
        val digest = MessageDigest.getInstance("SHA-256")
        // Closing flushes the buffer, so the file length logged afterwards counts every byte.
        DigestOutputStream(destination.outputStream().buffered(), digest).use { output ->
            bodyAsChannel().copyTo(output)
        }
        // Each byte is padded to two digits, so 0x0a becomes "0a" and 32 bytes give 64 characters.
        return digest.digest().joinToString(separator = "") { "%02x".format(it) }
    }

    /** Builds the error for a non-success plugin-download status from the response body. */
    private suspend fun HttpResponse.toResult(): Throwable {
        val statusCode = status.value
        return ApiErrorFactory.create(statusCode, BackendCaller.readPublicException(this))
    }

    private companion object {
        val REDIRECT_STATUS_RANGE: IntRange = 300..399

        /** Log text `plugin <id> downloaded to <file> (<bytes> bytes)`. */
        private fun describeDownload(id: Int, destination: File): String =
            "plugin $id downloaded to ${destination.name} (${destination.length()} bytes)"
    }
}
