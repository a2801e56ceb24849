/*
 * Shows the terms pages in a list and opens a detail fragment for the tapped page. onCreate
 * creates the presenter. onCreateView wires the RecyclerView with a divider. onViewCreated sets
 * the titles and starts a coroutine that asks the presenter for the pages. On success,
 * populateView installs the adapter and hides the progress views. Any other failure goes to
 * showError, which shows a generic alert. The presenter lives from onCreate until onDestroy
 * unbinds it.
 */
package no.fennerel.ocmc.mycall.terms

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.fennerel.ocmc.mycall.R

class TermsFragment : Fragment(), TermsContract.View {

    /**
     * Created in onCreate, which runs before onViewCreated reads it in the coroutine.
     */
    internal lateinit var presenter: TermsContract.Presenter

    internal lateinit var recyclerView: RecyclerView
    internal lateinit var progressView: LottieAnimationView
    internal lateinit var progressWrapperView: View

    /**
     * Set in onCreateView and also read there for the divider orientation.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: TermsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TermsPresenter(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_terms, container, false)
        recyclerView = view.findViewById(R.id.recyclerview_terms)
        progressView = view.findViewById(R.id.progress_view)
        progressWrapperView = view.findViewById(R.id.view_progress_wrapper)

        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // LinearLayoutManager(context) defaults to vertical, so the divider is drawn between rows.
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager!!.orientation))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? TermsActivity)?.updateTitle(getString(R.string.terms_conditions_title))
        (activity as? BaseFragmentInteractionListener)?.setToolbarTitle(getString(R.string.terms_conditions_title))

        // Tied to the view lifecycle, so the fetch is cancelled when the view is destroyed. Any
        // other failure shows the error dialog instead of crashing.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val terms = presenter.fetchTerms()
                populateView(terms)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                showError(e.localizedMessage ?: "")
            }
        }
    }

    override fun populateView(pages: List<Page>) {
        // The click lambda gets the tapped item view, and its layout position maps it back to a
        // page. The adapter is assigned before any click can happen, so the adapter!! reads inside
        // the lambda find it set.
        adapter = TermsAdapter(pages) {
            val itemPosition = recyclerView.getChildLayoutPosition(it)
            val fragment = TermDetailFragment.newInstance()
            // Content and name are read at the same position, so the detail shows the page that
            // was tapped.
            Bundle().apply {
                putString("termContent", adapter!!.getTermForPosition(itemPosition).pageContent)
                putString("termName", adapter!!.getTermForPosition(itemPosition).name)
            }.let {
                fragment.arguments = it
                // Adding the replace to the back stack lets Back return to this list instead of
                // leaving the screen.
                fragmentManager?.beginTransaction()?.replace(R.id.fragment_container, fragment)
                    ?.addToBackStack(null)?.commit()
            }
        }
        recyclerView.adapter = adapter

        // The progress views are hidden only here, once the pages are in place.
        progressView.visibility = View.GONE
        progressWrapperView.visibility = View.GONE
    }

    override fun showError(error: String) {
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.alert_title))
            .setMessage(R.string.error_generic)
            .setPositiveButton("Ok") { dialog, which -> }
            .show()
    }

    override fun onDestroy() {
        // Drops the presenter's reference to this fragment before the fragment goes away.
        presenter.unbind()
        super.onDestroy()
    }

    companion object {
        fun newInstance(): TermsFragment {
            return TermsFragment()
        }
    }
}
