package co.velrario.pos

import co.velrario.pos.data.ApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Send a fiscal receipt by mail through [ApiClient.emailReceipt] and report `done(to, error)`.
 * Errors collapse to [Exception.userMessage].
 */
fun CoroutineScope.emailReceipt(
  api: ApiClient,
  orderId: String,
  to: String,
  done: (sentTo: String?, error: String?) -> Unit,
) = launch {
  try {
    // Reports the address returned by the server, not the requested one.
    done(api.emailReceipt(orderId, to).to, null)
  } catch (e: CancellationException) {
    // Rethrown so a cancelled send never calls done.
    throw e
  } catch (e: Exception) {
    done(null, e.userMessage())
  }
}
