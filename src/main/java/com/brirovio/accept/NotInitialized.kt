package com.brirovio.accept

/** The SDK has not been initialised; call Accept.initialize() first. */
public data object NotInitialized : AcceptException("SDK not initialized, call Accept.initialize() first")
