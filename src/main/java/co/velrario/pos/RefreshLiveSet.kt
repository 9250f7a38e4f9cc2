/*
 * Private extension that hands a set of resource names to refreshLive.
 */
package co.velrario.pos

private suspend fun PosViewModel.refreshLiveSet(set: Set<String>) = refreshLive(set)
