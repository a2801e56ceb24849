/*
 * Pairs a terms presenter that suspends to fetch pages with a view that shows pages or an error.
 */
package no.fennerel.ocmc.mycall.terms

interface TermsContract {
    interface Presenter : BasePresenter<View> {
        suspend fun fetchTerms() : List<Page>
    }

    interface View : BaseView<Presenter> {
        fun populateView(pages: List<Page>)
        fun showError(error: String)
    }
}
