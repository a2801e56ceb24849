/*
 * Shows one term page. It reads the term name and HTML from its arguments, puts the name into the
 * host's title and toolbar, and renders the HTML in a WebView, placed after the viewport header
 * and before the shared stylesheet.
 */
package no.fennerel.ocmc.mycall.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import no.fennerel.ocmc.mycall.R

class  TermDetailFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(): TermDetailFragment {
            return TermDetailFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_term_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = this.getArguments()

        // A missing argument bundle or name gives an empty title rather than a failure.
        val termName = args?.getString("termName") ?: ""
        val activity = getActivity()
        // The title can be set twice, through TermsActivity and through the listener interface,
        // each only when the host matches that type.
        if (activity is TermsActivity) {
            activity.updateTitle(termName)
        }
        val actListener = activity as? BaseFragmentInteractionListener
        actListener?.setToolbarTitle(termName)
        // Hide the section headers of the term content
        val termContent = args?.getString("termContent")?.replace("section__header ", "section__header hide ")
        val webView = requireView().findViewById<WebView>(R.id.termWebView)

        // The stylesheet's .hide rule sets display: none !important, which removes the section
        // headers tagged with "hide" above.
        webView.loadDataWithBaseURL(
            MyCallConfig.webUrl(),
            HTMLUtil.meta + termContent + HTMLUtil.css,
            "text/html; charset=utf-8", "UTF-8", ""
        )
    }
}
