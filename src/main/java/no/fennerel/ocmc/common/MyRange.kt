package no.fennerel.ocmc.common

/** A span of text from start (inclusive) to end (exclusive). */
data class MyRange(val start: Int, val end: Int)
