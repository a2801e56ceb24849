/*
 * Models a kind of usage as a sealed set of four subclasses. rawValue turns each one into a string
 * code, and the companion raw() parses a code back. raw matches "NORWAY" and "DATA" exactly, then
 * any string containing "MIN-", and falls back to Balance for everything else, null included. The
 * two pretty-name methods pick localized unit labels from Android resources, and Balance gets the
 * literal "N/A" in both.
 */
package no.mellalin.mxlib.models

import android.content.Context

import no.mellalin.mxlib.R

sealed class DataType {
    class Data : DataType()
    class Norway : DataType()
    class Balance: DataType()
    class MinutesTo(val countryCode: String) : DataType()

    val rawValue : String
        get() {
            return when(this) {
                is MinutesTo -> { "MIN-" + this.countryCode }
                is Data -> { "DATA" }
                is Norway -> { "NORWAY" }
                is Balance -> { "N/A"}
            }
        }

    fun prettyNameLong(context: Context, isUnderGB: Boolean = false) : String {
        return when (this) {
            is Data -> {
                // isUnderGB switches the Data label from the GB plural to the MB plural.
                if (isUnderGB) {
                    context.getString(R.string.mb_plural)
                } else {
                    context.getString(R.string.gb_plural)
                }
            }
            is MinutesTo -> context.getString(R.string.minutes_plural)
            is Norway -> context.getString(R.string.minutes_plural)
            else -> "N/A"
        }
    }

    fun prettyName(context: Context) : String {
        return when(this) {
            is Data -> context.getString(R.string.each_gb)
            is MinutesTo -> context.getString(R.string.each_min)
            is Norway -> context.getString(R.string.each_min)
            else -> "N/A"
        }
    }




    companion object {
        fun raw(raw: String?): DataType {
            if (raw == "NORWAY") {
                return Norway()
            }
            if (raw == "DATA") {
                return Data()
            }
            if (raw?.contains("MIN-") == true) {
                val components = raw.split("-")
                // The country code is the second dash-separated part, so "MIN-SE" gives "SE" and
                // "XMIN-SE-2" also gives "SE", with later parts dropped.
                return MinutesTo(components.getOrElse(1, {"NA"}))
            }
            return Balance()
        }
    }
}
