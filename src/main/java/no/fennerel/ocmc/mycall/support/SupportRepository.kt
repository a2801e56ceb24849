/*
 * Loads help content: a flat list of FAQ pages from six categories and a list of FAQ topics, each
 * topic built from two phrase lookups. fetchPagesAndTopics is the entry point; it loads pages
 * first, then topics, and turns any thrown error into a failure result. Term lists and phrases
 * live in companion-object maps shared by every instance, keyed by category id or phrase key. Each
 * map has a matching fetch-time map, and the pair is checked against a thirty-minute freshness
 * window before any network call.
 */
package no.fennerel.ocmc.mycall.support

import java.util.Date
import java.util.Locale
import no.mellalin.mclib.main.support.PageCategory
import no.mellalin.mclib.main.support.Resource
import no.fennerel.ocmc.mycall.terms.Config
import no.fennerel.ocmc.mycall.terms.Page
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.util.bodyOrThrow

/**
 * Repository for support
 */
class SupportRepository : Repository() {
    /**
     * Both branches build the same MyCallService interface; only the factory differs by brand.
     */
    private val service = if (Network.configuration.brand == Brand.MyCall) RetrofitFactory.newServiceInstance<MyCallService>() else OCRetrofitFactory.newServiceInstance<MyCallService>()
    private val deviceLanguage = Locale.getDefault().language
    /**
     * Computed once per instance from the device locale at construction, so every later request
     * from this instance uses that language.
     */
    private val languageId = Config.getLanguageId(deviceLanguage)

    companion object {
        // Each entry is written together with its timestamp in lastFetchedTermsCache, and
        // freshness is judged only by that timestamp.
        var termsCache = HashMap<Int, List<Page>>()
        var lastFetchedTermsCache = HashMap<Int, Date?>()

        var phraseCache = HashMap<String, PhrasesForPage2>()
        var lastFetchedPhraseCache = HashMap<String, Date?>()
    }

    suspend fun fetchPagesAndTopics(isMixit: Boolean): Resource<SupportResult>  {
        return try {
            val pages = fetchFAQPages()
            val topics = fetchTopics(isMixit)
            Resource.Success(SupportResult(topics, pages))
        } catch (error: Throwable) {
            Resource.Failure(error)
        }
    }

    /**
     * Return a list of FAQ pages from a category of FAQ types
     */
    private suspend fun getTerms(categoryId: Int): List<Page> {
        if (isFresh(lastFetchedTermsCache[categoryId], CacheTimeInSeconds.thirtyMinutes)) {
            return termsCache[categoryId] ?: listOf()
        }
        // On a thrown error the cache and timestamp stay unchanged and the error reaches
        // fetchPagesAndTopics.
        val terms = service.getTerms("$categoryId", languageId).bodyOrThrow()

        termsCache[categoryId] = terms
        lastFetchedTermsCache[categoryId] = Date()
        return termsCache[categoryId] ?: listOf()
    }

    /**
     * Return a list of FAQPages
     */
    private suspend fun fetchFAQPages(): List<Page> {
        val faqPages =
            listOf(
                PageCategory.phoneSettingsAndCoverage,
                PageCategory.simPINPUK,
                PageCategory.mobileData,
                PageCategory.customerService,
                PageCategory.extraServices,
                PageCategory.invoice
            )

        val faqCategories: MutableList<FAQCategory> = mutableListOf()
        // Categories are fetched one at a time in listed order, and the returned pages keep that
        // order.
        faqPages.forEach { item ->
            val terms = getTerms(item.categoryId)
            faqCategories += FAQCategory(item.getTitle(), terms, item.getSortIndex())
        }

        //Create list of pages
        val pages: MutableList<Page> = mutableListOf()
        faqCategories.forEach { category ->
            pages += category.pages
        }
        return pages
    }

    /**
     * Returns the FAQ topics to show
     */
    private suspend fun fetchTopics(isMixit: Boolean): List<FAQTopic> {
        // default topics
        val defaultTopics = listOf("popular2", "popular3", "popular4", "popular7", "popular8")

        // mixit exclusive topics
        val mixitTopics = listOf("popular3", "popular5", "popular6")

        // The mixit list replaces the defaults rather than adding to them.
        val topics: List<String> =
            if (isMixit) mixitTopics else defaultTopics

        val faqTopics: MutableList<FAQTopic> = mutableListOf()
        topics.forEach { topic: String ->
            faqTopics += fetchTopic(topic)
        }
        return faqTopics
    }

    /**
     * Returns topic with caching
     */
    private suspend fun getTopic(page: String, phrase: String): PhrasesForPage2 {
        // The cache key is the phrase alone, so the same phrase under two different pages would
        // share one entry.
        if (!isFresh(lastFetchedPhraseCache[phrase], CacheTimeInSeconds.thirtyMinutes)) {

            val phrases = service.getSinglePhrase(page, phrase, languageId).bodyOrThrow()
            phraseCache[phrase] = phrases
            lastFetchedPhraseCache[phrase] = Date()
        }
        return phraseCache[phrase] ?: throw UnsupportedOperationException("Should not be null")
    }

    /**
     * Returns the FAQ topic with its title and text
     */
    private suspend fun fetchTopic(phrase: String): FAQTopic {
        val pageResult = getTopic("faq", phrase)
        // For "popular3" this also fetches "popular3text"; a missing readable phrase becomes an
        // empty string, and the text result is passed first.
        val textResult = getTopic("faq", phrase + "text")
        return FAQTopic(textResult.phraseHumanReadable ?: "", pageResult.phraseHumanReadable ?: "")
    }
}
