package com.brirovio.accept

/** Thrown when a currency code is not supported. */
public data class UnsupportedCurrency(
    val code: String,
) : AcceptException("unsupported currency: $code")
