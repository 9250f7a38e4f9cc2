package com.brirovio.accept

/** The device location could not be resolved. */
public data object LocationUnavailable : AcceptException("could not resolve device location")
