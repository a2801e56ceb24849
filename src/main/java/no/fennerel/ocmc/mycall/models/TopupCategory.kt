/*
 * Maps category strings to enum values: "SALDO", "DATA" and "PACKAGE" match exactly, and anything
 * else gives other.
 */
package no.fennerel.ocmc.mycall.models

enum class TopupCategory {
    balance,
    data,
    mobilePlan,
    other;


    companion object {
        fun fromString(string: String): TopupCategory =
            when (string) {
                "SALDO" -> balance
                "DATA" -> data
                "PACKAGE" -> mobilePlan
                else -> other

            }
    }
}
