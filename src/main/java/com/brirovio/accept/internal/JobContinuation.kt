/*
 * Suspends on the owner's loadStoredUuid and returns its result directly.
 */
package com.brirovio.accept.internal

internal class JobContinuation(
    private val owner: SdkLifecycleOwner,
) {
    suspend fun execute() = owner.loadStoredUuid()
  }
