/*
 * SIM card data whose sim, pin and puk map to uppercase JSON keys.
 */
package no.fennerel.ocmc.mycall.models

import com.squareup.moshi.Json

data class SimInfo(
    var id: Long = 0,
    @Json(name = "SIM") val sim: String,
    @Json(name = "PIN") val pin: String,
    @Json(name = "PUK") val puk: String
)
