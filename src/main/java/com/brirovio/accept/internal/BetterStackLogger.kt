/*
 * Log records are handed off from any thread into a bounded channel, and one coroutine on the
 * supplied scope drains them in batches. Each batch is posted as JSON, with a bearer token, to the
 * ingest URL. log builds each record from fields fixed at construction. flushBatch fetches the
 * session lazily, caches it after its first non-null result and stamps it into deviceId. close
 * stops intake, and the drain loop exits once the channel is empty.
 */
package com.brirovio.accept.internal

import android.util.Log
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.AcceptLogger
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.io.Closeable
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

/**
 * Ships log records to Better Stack as JSON using the Ktor client.
 *
 * Records are batched in memory and flushed after at most 2 seconds or when 100 records accumulate.
 */
internal class BetterStackLogger(
    private val apiToken: String,
    private val sourceName: String,
    private val hostName: String,
    private val sessionFetcher: ValueLambda,
    private val platform: String = "Android ${DeviceInfo.osVersion}",
    private val deviceBrand: String = DeviceInfo.deviceBrand,
    private val deviceModel: String = DeviceInfo.deviceModel,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : AcceptLogger, Closeable {
    private val sdkVersion = "1.20.0"

    private val ingestUrl = ApiEndpoints.getBaseUrl()

    /**
     * explicitNulls = false leaves null fields such as deviceId out of the JSON, while
     * encodeDefaults = true still writes properties left at their defaults.
     */
    private val json = Json {
        explicitNulls = false
        encodeDefaults = true
    }

    private val httpClient = HttpClient(OkHttp) {
        configureClient()
    }

    /**
     * Set only after the fetcher returns a non-null value, so a failed or null fetch is retried on
     * the next flush.
     */
    private var cachedSession: String? = null

    /**
     * Buffers up to 512 records; when it is full or closed, trySend in log fails instead of
     * suspending and the record is lost.
     */
    private val recordChannel = Channel<RemoteLogRecord>(512)

    private val drainJob: Job

    init {
        drainJob = scope.launch { drainRecords(this@BetterStackLogger) }
    }

    override fun close() {
        recordChannel.close()
        // The client and scope are released only after the drain loop has flushed what remains.
        scope.launch {
            drainJob.join()
            httpClient.close()
            scope.cancel()
        }
    }

    override fun log(level: AcceptLogLevel, tag: String, message: String, error: Throwable?) {
        if (level == AcceptLogLevel.NONE) return

        // The hand-off never blocks the caller, and the error keeps only its class name and
        // message, not the stack trace.
        recordChannel.trySend(
            RemoteLogRecord(
                dt = Instant.now().toString(),
                level = level.name,
                message = message,
                tag = tag,
                audience = "INTERNAL",
                environment = sourceName,
                sdkVersion = sdkVersion,
                applicationId = hostName,
                os = platform,
                deviceBrand = deviceBrand,
                deviceModel = deviceModel,
                deviceId = null,
                error = error?.let { "${it.javaClass.name}: ${it.message}" },
            )
        )
    }

    private fun HttpClientConfig<*>.configureClient() {
        install(ContentNegotiation) {
            configureContentNegotiation()
        }
    }

    private fun ContentNegotiationConfig.configureContentNegotiation() {
        json(json)
    }

    private suspend fun resolveSession(): String? {
        cachedSession?.let { return it }
        // runCatching turns a throwing fetcher into null, so the batch still goes out, just
        // without a deviceId.
        return runCatching { sessionFetcher() }.getOrNull()?.also { cachedSession = it }
    }

    private suspend fun flushBatch(records: ArrayList<RemoteLogRecord>) {
        if (records.isEmpty()) return
        val session = resolveSession()
            // With no session the same list is sent unchanged, and explicitNulls drops deviceId
            // from it.
            val payload = if (session != null) records.map { it.copy(deviceId = session) } else records

            val result = runCatching {
                httpClient.post(ingestUrl) {
                    header(HttpHeaders.Authorization, "Bearer $apiToken")
                    contentType(ContentType.Application.Json)
                    setBody(payload)
                }
            }
            // Nothing retries, so any failure loses the whole batch.
            result.onFailure { Log.w("AcceptSDK", "BetterStack flush failed; dropped ${records.size} record(s)", it) }
        }

    internal companion object {
        private suspend fun drainRecords(writer: BetterStackLogger) {
            val batch = ArrayList<RemoteLogRecord>(100)
            while (writer.scope.isActive) {
                // Yields null only once the channel is closed and empty, which ends the loop after
                // close().
                val record = writer.recordChannel.receiveCatching().getOrNull() ?: return
                batch.add(record)

                // Gather further records for up to two seconds before flushing
                withTimeoutOrNull(2_000) {
                    while (batch.size < 100) {
                        // Example: with 150 records queued, this fills to 100 and flushes, and the
                        // other 50 follow. With 3 records in two seconds, the timeout sends 3.
                        batch.add(writer.recordChannel.receiveCatching().getOrNull() ?: break)
                    }
                }
                writer.flushBatch(batch)
                // Cleared only after the post has finished, because the unsessioned payload is
                // this same list.
                batch.clear()
            }
        }
    }
}
