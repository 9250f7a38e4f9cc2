package com.brirovio.accept

/** The payment was not found. */
public data object PaymentNotFound : AcceptException("payment not found")
