package com.brirovio.accept

/** The requested currency isn't available for this merchant. */
public data class CurrencyNotAvailableForMerchant(val code: String) : AcceptException("currency not available for merchant: $code")
