package com.brirovio.accept.internal

/** Where a log entry may go: PUBLIC entries reach the host's logger, INTERNAL ones only the remote log. */
internal enum class LogChannel { PUBLIC, INTERNAL }

internal typealias LogCategory = LogChannel
internal typealias LogVisibility = LogChannel
internal typealias LogSource = LogChannel
