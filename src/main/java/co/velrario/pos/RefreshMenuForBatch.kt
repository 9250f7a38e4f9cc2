/*
 * Private extension that answers a resource set with a quiet menu refresh.
 */
package co.velrario.pos

private suspend fun PosViewModel.refreshMenuForBatch(set: Set<String>) = refreshMenuQuietly()
