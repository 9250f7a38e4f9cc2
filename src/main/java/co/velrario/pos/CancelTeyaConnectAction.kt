/*
 * Returns viewModel's cancelTeyaConnect as a bound, no-argument callback.
 */
package co.velrario.pos

fun cancelTeyaConnectAction(viewModel: PosViewModel): () -> Unit =
  viewModel::cancelTeyaConnect
