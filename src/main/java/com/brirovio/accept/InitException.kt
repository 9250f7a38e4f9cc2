package com.brirovio.accept

/** Errors surfaced during SDK initialization. */
public sealed class InitException(message: String? = null) : AcceptException(message)
