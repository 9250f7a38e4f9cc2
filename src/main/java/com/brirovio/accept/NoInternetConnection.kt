package com.brirovio.accept

/** Caller is offline. */
public data object NoInternetConnection : AcceptException("no internet connection")
