/*
 * Invoking it fetches a location for the two stored values through the owner's session request,
 * and it may return null.
 */
package com.brirovio.accept.internal

internal class CurrencyConversionLambda(
    private val owner: AsyncRequestRunner,
    private val primaryValue: Double,
    private val secondaryValue: Double
) {
    suspend operator fun invoke(): LocationAccuracyFilter? {
        val h = owner.serviceHolder
        return h.sessionRequest().fetchLocation(primaryValue, secondaryValue)
    }
}
