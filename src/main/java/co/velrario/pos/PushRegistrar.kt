package co.velrario.pos

import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.RegisterPushTokenBody
import java.util.concurrent.CancellationException

/**
 * Device push registration. Platform-free: the caller supplies a [PushHost]
 * that provides the token, permission prompt and device details.
 *
 * @param lang app language, sent along with the token.
 */
class PushRegistrar(
    private val api: ApiClient,
    private val host: PushHost,
    private val lang: () -> String,
) {
    /** The last token successfully sent to the server, if any. */
    var registered: String? = null
        private set

    /** The last [register] failure; apart from cancellation, [register] does
     *  not throw. */
    var lastError: Throwable? = null
        private set

    /**
     * Obtain the platform token and send it to the server. A disabled host is a
     * no-op.
     */
    suspend fun register(askPermission: Boolean = true) {
        if (!host.enabled) return
        try {
            if (askPermission) host.askPermission()
            // A token already held in PushBus is preferred; host.token() is asked only when that
            // is null. With neither, nothing is sent and lastError is left unchanged.
            val token = PushBus.token.value ?: host.token() ?: return
            send(token)
        } catch (e: CancellationException) {
            // Rethrown before the general Exception catch, which would otherwise swallow
            // cancellation and keep the coroutine running.
            throw e
        } catch (e: Exception) {
            lastError = e
        }
    }

    /**
     * Hand a fresh token to the server unless the host is disabled or the token
     * is already registered. Failures are ignored.
     */
    suspend fun onNewToken(token: String) {
        if (!host.enabled || token == registered) return
        runCatching { send(token) }
    }

    private suspend fun send(token: String) {
        api.registerPushToken(
            RegisterPushTokenBody(
                token,
                host.platform,
                host.deviceName.takeIf { it.isNotBlank() },
                lang(),
            ),
        )
        // Set only after the server call returns, so a failed send keeps the previous value and a
        // later onNewToken with this token is not skipped.
        registered = token
    }

    /** Revoke the registered token — idempotent: without a registered token,
     *  and on a second call, this is a no-op. */
    suspend fun unregister() {
        val token = registered ?: return
        // Cleared before the suspending call, so a second unregister made meanwhile finds null and
        // returns.
        registered = null
        try {
            api.deletePushToken(token)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Failure is ignored; the token is already forgotten locally.
        }
    }
}
