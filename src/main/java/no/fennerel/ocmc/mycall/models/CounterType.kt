/*
 * Counter categories, with a lookup from raw uppercase codes.
 */
package no.fennerel.ocmc.mycall.models

enum class CounterType {
    moroEU,
    gprs,
    moro,
    duration,
    minutesNorway,
    sms,
    mms,
    balance,
    other;

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, "gprs" or any unlisted code gives other.
         */
        fun raw(string: String?): CounterType {
            return when (string) {
                "MOROEU" -> moroEU
                "DURATION" -> duration
                "MO" -> minutesNorway
                "GPRS" -> gprs
                "MORO" -> moro
                "MMSMO" -> mms
                "SMSMO" -> sms
                "BALANCE" -> balance
                else -> other
            }
        }
    }
}
