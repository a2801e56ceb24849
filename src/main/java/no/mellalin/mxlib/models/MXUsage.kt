/*
 * Represents a usage counter parsed from JSON, with every field an optional string, and converts
 * it to a Usage record through toDBModel. Numeric amounts are parsed again on every read, and null
 * or unparsable text becomes 0.0. The companion newInstance builds an entry locally from a
 * category, a name and a remaining amount, with the unit fixed to "KR".
 */
package no.mellalin.mxlib.models

import com.squareup.moshi.Json

import no.fennerel.ocmc.mycall.models.Usage

class MXUsage(
        @Json(name = "COUNTERCATEGORY")
        val counterCategory: String?,

        @Json(name = "COUNTERUNIT")
        val counterUnit: String?,

        @Json(name = "AMOUNTREMAINING")
        val amountRemainingString: String?,

        @Json(name = "AMOUNTTOTAL")
        val amountTotalString: String?,

        @Json(name = "AMOUNTUSED")
        val amountUsedString: String?,

        @Json(name = "AMOUNTROLLOVER")
        val amountRolloverString: String?,

        @Json(name = "UNLIMITED")
        val unlimited: String?,

        @Json(name = "PRODUCT_ADDED")
        val addedAt: String?,

        @Json(name = "DATEVALUE")
        val expiresAt: String?,

        @Json(name = "COUNTERTYPE")
        val counterType: String?,

        @Json(name = "COUNTERNAME")
        val counterName: String?,

        val namePhrase: String?,
        val description: String?,
        @Json(name = "PRODUCT_COUNTRY_CODE")
        val productCountryCode: String?
        ) {


    /**
     * Only the exact string "1" counts, so "true" or " 1" give false.
     */
    val isUnlimited : Boolean
        get() {
            return unlimited == "1"
        }
    val amountUsed: Double
        get() {
            // "12.5" gives 12.5, while null or "abc" give 0.0.
            return amountUsedString?.toDoubleOrNull() ?: 0.0
        }
    val amountTotal: Double
        get() {
            return amountTotalString?.toDoubleOrNull() ?: 0.0
        }
    val amountRemaining: Double
        get() {
            return amountRemainingString?.toDoubleOrNull() ?: 0.0
        }
    val amountRollover: Double
        get() {
            return amountRolloverString?.toDoubleOrNull() ?: 0.0
        }

    fun toDBModel(): Usage {
        val usage = Usage()
        // Null strings become empty here, but productCountryCode stays nullable.
        usage.counterType = counterType ?: ""
        usage.counterCategory = counterCategory  ?: ""
        usage.counterName = counterName ?: ""
        usage.counterUnit = counterUnit ?: ""
        usage.amountTotal = amountTotal
        usage.amountUsed = amountUsed
        usage.amountRemaining = amountRemaining
        usage.amountRolloverOptional = amountRollover
        usage.productAddedDateTime = addedAt ?: ""
        usage.expires = expiresAt ?: ""
        // "1" gives 1, while null or non-integer text gives 0.
        usage.unlimited = unlimited?.toIntOrNull() ?: 0
        usage.productCountryCode = productCountryCode
        usage.description = description ?: ""
        return usage
    }

    companion object {
        fun newInstance(category: String,
                        name: String,
                        remaining: Double,
                        addedAt: String,
                        expiresAt: String,
                        country: String?,
                        countryCode: String? = null
                        ): MXUsage {
            // Arguments are positional. name fills counterName, and country fills description,
            // with null becoming empty. Total, used, rollover, counterType and namePhrase stay
            // null. remaining is stored as text, so 250.0 becomes "250.0".
            return MXUsage(
                    category,
                    "KR",
                    remaining.toString(),
                    null,
                    null,
                    null,
                    if (remaining >= 10000) {"1"} else {"0"},
                    addedAt,
                    expiresAt,
                    null,
                    name,
                    null,
                    country  ?: "",
                    countryCode
            )
        }
    }

}
