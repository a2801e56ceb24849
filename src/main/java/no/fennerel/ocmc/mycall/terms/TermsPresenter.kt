/*
 * Fetches the terms pages once and keeps them for later calls on the same presenter. The first
 * call picks a Retrofit factory by the configured brand and requests the terms for the device's
 * language id. It filters the pages before caching them. If getTerms or bodyOrThrow throws, terms
 * is never assigned, so the next call fetches again.
 */
package no.fennerel.ocmc.mycall.terms

import java.util.Locale
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.util.bodyOrThrow

class TermsPresenter : TermsContract.Presenter {
    internal var view: TermsContract.View? = null

    constructor(view: TermsContract.View) {
        this.view = view
    }

    /**
     * Read once at construction, so a later locale change is not seen by this presenter.
     */
    internal val deviceLanguage: String = Locale.getDefault().language
    internal val languageId: String = Config.getLanguageId(deviceLanguage)

    var terms: List<Page>? = null

    override suspend fun fetchTerms(): List<Page> {
        terms?.let { return it }

        val termsApi = when (Network.configuration.brand) {
            Brand.MyCall -> RetrofitFactory.buildRetrofit(Network.configuration).create(TermsApiInterface::class.java)
            else -> OCRetrofitFactory.buildRetrofit(Network.configuration).create(TermsApiInterface::class.java)
        }

        val resp = termsApi.getTerms("1000115", languageId)

        // The cached list is already filtered, so the early return on later calls skips the
        // filter.
        terms = resp.bodyOrThrow().filter { appTermsFilter(it) }
        return terms!!
    }

    /**
     * Filters out the terms pages that should not be shown in the app.
     */
    private fun appTermsFilter(page: Page):Boolean {
        return when(page.pageId) {
            "1000147",
            "1000150"
                -> false
            else -> true
        }
    }

    override fun unbind() {
        view = null
    }
}
