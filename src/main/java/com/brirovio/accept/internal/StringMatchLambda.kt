/*
 * Suspend predicate that accepts only activation result events whose requestId equals the expected
 * value.
 */
package com.brirovio.accept.internal

internal class StringMatchLambda(private val expectedValue: String) :
    suspend (ActivateTerminalResultEvent) -> Boolean {

    override suspend operator fun invoke(event: ActivateTerminalResultEvent): Boolean {
        return event.requestId == expectedValue
    }
}
