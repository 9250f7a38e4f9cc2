package com.brirovio.accept

/** SDK not authenticated. */
public data object NotAuthenticated : AcceptException("SDK not authenticated")
