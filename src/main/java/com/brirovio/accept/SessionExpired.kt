package com.brirovio.accept

/** The SDK session is no longer accepted by the backend; authenticate again. */
public data object SessionExpired : AcceptException("session expired, authenticate again")
