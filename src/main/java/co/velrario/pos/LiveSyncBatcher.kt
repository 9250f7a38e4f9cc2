package co.velrario.pos

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Batches live-sync triggers so a burst of realtime invalidations yields one
 * refetch. The first marked resource opens a [windowMs] window; everything
 * marked before it ends is flushed together. Single-consumer: one [run] loop
 * drains the pending set.
 *
 * [windowMs] defaults to 300 ms.
 */
class LiveSyncBatcher(
  private val windowMs: Long = 300L,
  private val flush: suspend (Set<String>) -> Unit,
) {
  private val dirty = MutableStateFlow<Set<String>>(emptySet())

  fun mark(resources: Set<String>) {
    dirty.update { it + resources }
  }

  suspend fun run() {
    while (true) {
      // Returns at once if marks are already pending, so a backlog opens a new window right away.
      dirty.first { it.isNotEmpty() }
      // Let further triggers accumulate before flushing.
      delay(windowMs)
      // Taking and clearing in one atomic step means marks that arrive while flush runs land in
      // the next batch instead of being lost.
      val batch = dirty.getAndUpdate { emptySet() }
      flush(batch)
    }
  }
}
