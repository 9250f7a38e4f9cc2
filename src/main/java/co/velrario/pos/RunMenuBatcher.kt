/*
 * Delegates to the menu batcher's run, suspending while it runs.
 */
package co.velrario.pos

private suspend fun runMenuBatcher(menuBatcher: LiveSyncBatcher) = menuBatcher.run()
