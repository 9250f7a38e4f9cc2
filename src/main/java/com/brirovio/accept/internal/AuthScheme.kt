package com.brirovio.accept.internal

/** An authentication scheme the backend declares; the bearer header itself is set by HttpServiceHolder. */
internal class AuthScheme
