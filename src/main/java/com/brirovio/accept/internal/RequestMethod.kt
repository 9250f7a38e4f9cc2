package com.brirovio.accept.internal

/** HTTP verb of a backend call. */
internal enum class RequestMethod { GET, DELETE, HEAD, OPTIONS, PATCH, POST, PUT }
