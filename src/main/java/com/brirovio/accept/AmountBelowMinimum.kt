package com.brirovio.accept

/** Requested amount is below the minimum for its currency. */
public data class AmountBelowMinimum(val minimum: Long, val currency: String) :
    AcceptException("amount below minimum $minimum $currency")
