/*
 * Calls authenticate on the AcceptAuth with null and returns its result.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptAuth

internal class AuthenticateContinuation(
    private val auth: AcceptAuth,
) {
    suspend fun execute() = auth.authenticate(null)
  }
