package com.brirovio.accept

/** The device location could not be resolved in time. */
public data object LocationTimeout : AcceptException("could not resolve device location in time")
