/*
 * Holds one component of a top-up product, read from JSON and copied into ProductComponent by
 * MXTopUpProduct.toDBModel.
 */
package no.mellalin.mxlib.models

import com.squareup.moshi.Json

class ProductComponent2 {
    @Json(name = "COUNTER_TYPE")
    var counterType: String = ""

    @Json(name = "COUNTER_AMOUNT")
    var amount = 0

    @Json(name = "UNIT_NAME")
    var unit: String = ""

    @Json(name = "IS_UNLIMITED")
    var unlimited: String = ""

}
