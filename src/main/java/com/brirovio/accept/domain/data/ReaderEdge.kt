package com.brirovio.accept.domain.data

/** Screen edge next to an external reader. */
public enum class ReaderEdge { TOP, RIGHT, BOTTOM, LEFT }
