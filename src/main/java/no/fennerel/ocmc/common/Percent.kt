package no.fennerel.ocmc.common

object Percent {
    /** Where value lies between from and to, as 0 to 1. */
    fun percentageOf(value: Float, from: Float, to: Float): Float = ((value - from) / (to - from)).coerceIn(0f, 1f)

    /** The number that lies the given share of the way from from to to. */
    fun convertPercentToNumber(percent: Float, from: Float, to: Float): Float = from + percent * (to - from)
}
