/*
 * Counter units with display text and raw codes that convert back and forth.
 */
package no.fennerel.ocmc.mycall.models

enum class CounterUnit {
    MIN,
    GB,
    STK,
    KR,
    DAYS,
    MB;

    /**
     * Only MIN and STK change, to lowercase; every other unit displays as its name.
     */
    fun prettyText(): String {
        return when (this) {
            MIN -> "min"
            GB -> "GB"
            STK -> "stk"
            KR -> "KR"
            DAYS -> "DAYS"
            MB -> "MB"
        }
    }

    fun raw(): String {
        return when (this) {
            MIN -> "MIN"
            GB -> "GB"
            STK -> "STK"
            KR -> "KR"
            DAYS -> "DAYS"
            MB -> "MB"
        }
    }

    companion object {
        /**
         * Unknown codes fall back to DAYS instead of failing, so raw("XYZ").raw() returns "DAYS".
         * Lowercase input is not recognised.
         */
        fun raw(string: String): CounterUnit {
            return when (string) {
                "MIN" -> MIN
                "GB" -> GB
                "STK" -> STK
                "KR" -> KR
                "DAYS" -> DAYS
                "MB" -> MB
                else -> DAYS
            }
        }
    }
}
