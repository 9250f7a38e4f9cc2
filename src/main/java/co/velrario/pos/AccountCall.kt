package co.velrario.pos

import co.velrario.pos.data.ApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Run an account call: success reports `done(null)`. On failure, a non-null [wrong] string is
 * reported for a 400/401 response; every other failure reads as [Exception.userMessage].
 */
fun CoroutineScope.accountCall(
  call: suspend () -> Unit,
  done: (message: String?) -> Unit,
  wrong: String?,
) = launch {
  try {
    call()
    done(null)
  } catch (e: CancellationException) {
    // Rethrown so a cancelled call never reports through done.
    throw e
  } catch (e: Exception) {
    // A null wrong sends 400/401 failures through userMessage like any other error.
    done(
      if (wrong != null && e is ApiException && (e.status == 400 || e.status == 401)) wrong
      else e.userMessage(),
    )
  }
}
