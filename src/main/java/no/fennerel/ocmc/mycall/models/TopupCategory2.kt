/*
 * Like TopupCategory, but "TOPUP" maps to topup, and null is accepted, giving other.
 */
package no.fennerel.ocmc.mycall.models

enum class TopupCategory2 {
    balance,
    data,
    topup,
    other;

    companion object {
        fun raw(string: String?): TopupCategory2 =
            when (string) {
                "SALDO" -> balance
                "DATA" -> data
                "TOPUP" -> topup
                else -> other
            }
    }
}
