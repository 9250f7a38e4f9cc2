/*
 * Suspends on the plugin's status call and returns its result unchanged.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptPlugin

internal class StatusContinuation(
    private val plugin: AcceptPlugin,
) {
    suspend fun execute() = plugin.status()
  }
