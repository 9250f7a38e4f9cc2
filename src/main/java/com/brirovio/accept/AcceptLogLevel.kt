package com.brirovio.accept

/** SDK log levels. AcceptLog filters by ordinal, so the order runs from NONE to the most verbose. */
public enum class AcceptLogLevel { NONE, ERROR, WARN, INFO, DEBUG, VERBOSE }
