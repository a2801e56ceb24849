/*
 * Reads a JSON list of offers from the Firebase Remote Config key offers and, for each offer,
 * picks the content entry whose lang matches the current language's country code. Both public
 * methods re-read and re-parse the config on every call, and parse failures yield an empty list.
 */
package no.mellalin.mxlib.utils

import android.os.Bundle

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder

import no.fennerel.ocmc.mycall.terms.Language

object OfferService {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Keys are offer- followed by the offer id; an offer with no matching content, or no
     * errorText, stores a null string value.
     */
    fun getOfferErrorBundle() : Bundle {
        val key = "offers"
        val rawString = remoteConfig.getString(key)
        val offers = parse(rawString).map { offer ->
            val content = offer.contentList.firstOrNull { content ->
                content.lang == Language.currentLanguage().toCountryCode()
            }
            Pair("offer-${offer.offerId}", content?.errorText)
        }
        val bundle = Bundle()
        offers.forEach { offer ->
            bundle.putString(
                offer.first,
                offer.second
            )
        }
        return bundle
    }

    /**
     * Returns null when no offer has this id or when it has no content for the current language.
     */
    fun findOfferById(id: String) : OfferContent? {
        val key = "offers"
        val rawString = remoteConfig.getString(key)
        return parse(rawString).firstOrNull { it.offerId == id }.let { offer ->
            offer?.contentList?.firstOrNull {
                it.lang == Language.currentLanguage().toCountryCode()
            }
        }
    }

    private fun parse(rawString: String): List<Offer> {
        return runCatching {
            val gson = GsonBuilder().create()
            val offers: List<Offer> = gson.fromJson(
                rawString,
                object : com.google.gson.reflect.TypeToken<List<Offer>>() { }.type
            )
            return@runCatching offers
        }.getOrElse {
            emptyList()
        }
    }

    class Offer(
        val offerId: String,
        val contentList: List<OfferContent>
    )

    class OfferContent(
        val lang: String,
        val title: String,
        val shareText: String?,
        val errorText: String?
    )
}
