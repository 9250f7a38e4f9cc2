/*
 * Delegates to the live batcher's run, suspending while it runs.
 */
package co.velrario.pos

private suspend fun runLiveBatcher(batcher: LiveSyncBatcher) = batcher.run()
