/*
 * Carries one Moshi-mapped page phrase and reads human-readable text out of its JSON payload.
 */
package no.fennerel.ocmc.mycall.support

import com.squareup.moshi.Json

import org.json.JSONObject

class PhrasesForPage2(
    @Json(name = "PAGE_PHRASE_ID") val pagePhraseId: String = "",
    @Json(name = "PAGE_ID") val pageId: String = "",
    @Json(name = "DATA") val phrase: String = "",
    @Json(name = "PHRASE_VARIABLE") val phraseVariable: String = ""
) {
    val phraseHumanReadable: String
        get() {
            // Parsed anew on each read; org.json throws when phrase is not a JSON object or has no
            // "text" key.
            return JSONObject(phrase).getString("text")
        }
}
