/*
 * Holds one usage counter, with JSON keys mapped by Moshi @Json names, and adds derived getters
 * that read the raw fields on every access. Rollover and the unlimited flag are normalised, and
 * the totals are clamped. The date strings are parsed through MCDateHelper. newInstance builds an
 * entry in code, without JSON.
 */
package no.fennerel.ocmc.mycall.models

import com.squareup.moshi.Json
import java.util.Date
import no.fennerel.ocmc.mycall.MCDateHelper

data class Usage(
    var id: Long = 0
)
{
    @Json(name = "AMOUNTREMAINING")
    var amountRemaining = 0.0

    @Json(name = "AMOUNTTOTAL")
    var amountTotal = 0.0

    @Json(name = "AMOUNTUSED")
    var amountUsed = 0.0

    @Json(name = "UNLIMITED")
    var unlimited = 0

    @Json(name = "COUNTERTYPE")
    var counterType = ""

    @Json(name = "COUNTERCATEGORY")
    var counterCategory = ""

    @Json(name = "COUNTERNAME")
    var counterName = ""

    @Json(name = "COUNTERUNIT")
    var counterUnit = ""

    @Json(name = "AMOUNTROLLOVER")
    var amountRolloverOptional: Double? = 0.0

    val amountRollover: Double
        get() = amountRolloverOptional ?: 0.0

    /**
     * Only the value 1 counts as unlimited; 0, 2 or any other value gives false.
     */
    val isUnlimited: Boolean
        get() = unlimited == 1

    @Json(name = "PRODUCT_ADDED")
    var productAddedDateTime = ""

    @Json(name = "DATEVALUE")
    var expires = ""

    @Json(name = "PRODUCT_ID")
    var productId = ""

    @Json(name = "PRODUCT_OPTION_ID")
    var productOptionId = ""

    @Json(name = "PRODUCT_COUNTRY_CODE")
    var productCountryCode: String? = ""

    @Json(name = "INCLUDED_COUNTRIES")
    var includedCountriesCsv: String? = ""

    val amountTotalIncludingRollover: Double
        get() {
            // The result is never below amountRemaining. With total 10, rollover 2 and remaining
            // 15, this returns 15; with remaining 8, it returns 12.
            val total = amountTotal + amountRollover
            return if (total < amountRemaining) {
                amountRemaining
            } else total
        }

    /**
     * Each of these three getters re-parses its raw string on every read and returns null when
     * MCDateHelper yields null.
     */
    val expiryDate: Date?
        get() = MCDateHelper.asDateWithServerTimeZone(expires)

    val addedDate: Date?
        get() = MCDateHelper.asDateWithServerTimeZone(productAddedDateTime)

    val minutesUntilExpiry: Int?
        get() = MCDateHelper.minutesUntilExpiry(expires)

    var description: String = ""

    companion object {
        fun newInstance(
            category: String,
            name: String,
            remaining: Double,
            addedAt: String,
            expiresAt: String,
            country: String?,
            countryCode: String? = null,
            counterUnit: String = "KR"
        ): Usage {
            // amountTotal stays 0.0 here, so for a positive remaining value
            // amountTotalIncludingRollover returns that value.
            val usage = Usage()
            usage.counterCategory = category
            usage.counterUnit = counterUnit
            usage.counterName = name
            usage.productAddedDateTime = addedAt
            // The unlimited flag is derived from the amount. Remaining at or above 0x2710 sets it
            // to 1; remaining 500.0 sets it to 0.
            usage.unlimited = if (remaining >= 0x2710) 1 else 0
            usage.amountRemaining = remaining
            usage.expires = expiresAt
            usage.description = country ?: ""
            usage.productCountryCode = countryCode

            return usage
        }
    }
}
