package com.brirovio.accept

/** A second `pay()` launch while another is already awaiting a result. */
public data object PaymentInProgress : AcceptException("a pay() launch is already awaiting a result")
