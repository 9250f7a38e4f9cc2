package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.NoInternetConnection
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.util.reflect.typeInfo
import java.io.IOException

internal object BackendCaller {
    /**
     * Runs [function], an HTTP call that returns a [ResponseSnapshot], and turns the outcome
     * into a [Result].
     *
     *  - A throwable from [function] is logged; an [IOException] maps to [NoInternetConnection],
     *    anything else is returned as the failure.
     *  - A successful response: the body is read with the type info of the snapshot's
     *    [ResponseContext], logged at [AcceptLogLevel.DEBUG].
     *  - Any other response: a [PublicExceptionPayload] is read from the body and turned into a
     *    [ProviderException], which is logged and returned as the failure.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> executeCall(function: suspend () -> ResponseSnapshot): Result<T> {
        val snapshot = runCatching { function() }
            .getOrElse { throwable ->
                AcceptLog.error(throwable, { "backend call failed" }, 0)
                val e = when (throwable) {
                    is IOException -> NoInternetConnection
                    else -> throwable
                }
                // This return leaves executeCall from inside getOrElse, so no snapshot exists past
                // here.
                return Result.failure(e)
            }
        if (snapshot.isSuccess) {
            AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) {
                "backend call ${snapshot.response.request.method.value} ${snapshot.response.request.url} -> ${snapshot.statusCode}"
            }
            // The body is decoded with type info the caller put in the snapshot context, hence
            // Any?.
            return Result.success(snapshot.response.call.body(snapshot.context.typeInfo) as T)
        }

        // Payload is null when the error body is empty or has another shape.
        val payload = readPublicException(snapshot.response)
        val error = ApiErrorFactory.create(snapshot.statusCode, payload)
        // No throwable is attached because the failure comes from the status code.
        AcceptLog.warn(null, {
            "backend call ${snapshot.response.request.method.value} ${snapshot.response.request.url} -> ${snapshot.statusCode}: $error"
        }, 0)
        return Result.failure(error)
    }

    suspend fun readPublicException(response: HttpResponse): PublicExceptionPayload? =
        runCatching {
            // Any decode failure or a mismatched type yields null, so the status error is still
            // reported.
            response.call.bodyNullable(typeInfo<PublicExceptionPayload>()) as? PublicExceptionPayload
        }.getOrNull()
}
