/*
 * Builds a support screen with a wrapping list of topics, call and contact-form rows, and a search
 * overlay over support pages. On view creation it wires the listeners, observes the view model's
 * supportData and asks it to fetch pages. A successful result goes to populateView, which creates
 * both adapters; a failure goes to showError. Tapping a topic or a search hit opens that page in a
 * TermDetailFragment on the back stack. toggleSearchMode switches between the normal and search
 * layouts and records the mode in isInSearchMode so it can be restored when the view is rebuilt.
 */
package no.fennerel.ocmc.mycall.support

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import no.mellalin.mclib.main.support.Resource
import no.mellalin.mclib.main.support.SupportViewModel
import no.fennerel.ocmc.common.Delayer
import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.TopInsetUpdateable
import no.fennerel.ocmc.mycall.UrlOpenerFactory
import no.fennerel.ocmc.mycall.terms.MyCallConfig
import no.fennerel.ocmc.mycall.terms.Page
import no.fennerel.ocmc.mycall.terms.TermDetailFragment

class SupportFragment :
    MainFragment(
        showToolbar = true,
        toolBarTitleResId = R.string.customer_service_title,
        bottomNavigationViewVisibility = View.VISIBLE,
        toolbarNavigationEnabled = true
    ),
    TopInsetUpdateable {

    /**
     * Lives on the fragment instance, not the view, so onViewCreated can restore the mode when the
     * view is rebuilt, for example on returning from a detail page.
     */
    var isInSearchMode = false

    private var topicsAdapter: TopicsAdapter? = null
    private var searchAdapter: SearchAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager
    private var viewModel: SupportViewModel? = null

    /**
     * Reads the "isMixit" argument; the result is false when the arguments or the key are absent.
     */
    private val isMixit: Boolean
        get() {
            val isMixit = arguments?.getBoolean("isMixit")
            if (isMixit == true) {
                return true
            }
            return false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar stays hidden except in the Mixit variant; onResume repeats this because
        // showPage turns the toolbar on.
        if (!isMixit) {
            setToolbarVisibility(false)
        }
        // Created here, before any view exists, so each later view observes the same instance.
        viewModel = SupportViewModel(isMixit)
    }

    override fun onResume() {
        super.onResume()
        setToolbarTitle(R.string.customer_service_title)
        if (!isMixit) {
            setToolbarVisibility(false)
        }
    }

    companion object {
        // This app (channel MXAPP) is the Mixit one, so its own topics are asked for by default.
        fun newInstance(isMixit: Boolean = true): SupportFragment {
            // The flag travels in the arguments bundle, so it survives when the system recreates
            // the fragment.
            return SupportFragment().apply { arguments = Bundle().apply { putBoolean("isMixit", isMixit) } }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Topics flow in rows and wrap onto new lines, while search results use a plain vertical
        // list.
        val flexLayoutManager = FlexboxLayoutManager(context)
        flexLayoutManager.flexDirection = FlexDirection.ROW
        flexLayoutManager.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).layoutManager = flexLayoutManager
        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).layoutManager = layoutManager
        requireView().findViewById<ConstraintLayout>(R.id.callRow).apply {
            setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:55501234")
                startActivity(intent)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.emailRow).apply {
            setOnClickListener {
                // The path is appended directly, so it relies on webUrl() ending in a slash.
                val url = MyCallConfig.webUrl() + "kundeservice/kontaktskjema"
                // Nothing opens when the fragment is detached and has no context.
                this@SupportFragment.context?.let {
                    UrlOpenerFactory.opener.openUrl(url, it)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.searchView).apply {
            setOnClickListener {
                toggleSearchMode(true)
            }
        }
        requireView().findViewById<ImageView>(R.id.backImageView)
            .setOnClickListener {
                toggleSearchMode(false)
            }
        // Each text change re-filters the search list and redraws it.
        requireView().findViewById<CustomEditText>(R.id.searchEditText)
            .onChange { searchString ->
                searchAdapter?.searchFor(searchString)
                searchAdapter?.notifyDataSetChanged()
            }
        // Keyboard back, a tap on the dimmed background and a tap on the results list each leave
        // search mode.
        requireView().findViewById<CustomEditText>(R.id.searchEditText)
            .onKeyboardBack {
                toggleSearchMode(false)
            }
        requireView().findViewById<View>(R.id.searchBackgroundView).apply {
            setOnClickListener {
                toggleSearchMode(false)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
            .setOnClickListener {
                toggleSearchMode(false)
            }

        // Bound to viewLifecycleOwner, so updates stop once this view is destroyed.
        viewModel?.supportData?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                when (resource) {
                    is Resource.Success -> {
                        populateView(resource.data)
                    }
                    is Resource.Failure -> {
                        val error = resource.error
                        this.showError(error.localizedMessage ?: "")
                    }
                }
            }
        )
        // Requested on every view creation, including when the user returns from the back stack.
        viewModel?.fetchPages()

        // Reapplies the remembered mode to the fresh views, which otherwise keep their layout
        // defaults.
        toggleSearchMode(this.isInSearchMode)
    }

    fun populateView(result: SupportResult) {
        // The spinner hides once data arrives; showError hides it on failure.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        // Topic rows turn their tag position into a page through the view model, which is given
        // the whole result.
        this.topicsAdapter = TopicsAdapter(result.topics, View.OnClickListener { view ->
            val position = view.tag as Int
            val page = viewModel?.pageForTopic(result, position)
            showPage(page)
        })
        // Search rows resolve positions against the current filtered list, so a tap after
        // filtering opens the page that is shown.
        searchAdapter = SearchAdapter(result.categories, View.OnClickListener { view ->
            val position = view.tag as Int
            val page = this.searchAdapter?.pageForPosition(position)
            showPage(page)
        })

        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).adapter = searchAdapter
        requireView().findViewById<RecyclerView>(R.id.topicsRecyclerView).adapter = topicsAdapter
        // Reapplies any text already typed, so the new adapter starts with the filter the user
        // sees.
        searchAdapter?.searchFor(requireView().findViewById<CustomEditText>(R.id.searchEditText).text.toString())
        searchAdapter?.notifyDataSetChanged()
    }

    fun showPage(page: Page?) {
        val searchPageContentFragment = TermDetailFragment.newInstance()
        val bundle = Bundle()
        // A null page shows "N/A" as both content and name.
        bundle.putString("termContent", page?.pageContent ?: "N/A")
        bundle.putString("termName", page?.name ?: "N/A")
        searchPageContentFragment.arguments = bundle
        startFragmentAddtoBackStack(searchPageContentFragment)
        // The detail page shows the toolbar, and onResume hides it again on return unless this is
        // the Mixit variant.
        setToolbarVisibility(true)
    }

    /**
     * Hides the spinner and shows an alert with a generic message; the Ok button only dismisses
     * it.
     */
    fun showError(error: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.alert_title))
            .setMessage(R.string.error_generic)
            .setPositiveButton("Ok") { _, _ -> }
            .show()
    }

    fun toggleSearchMode(enabled: Boolean) {
        this.isInSearchMode = enabled
        requireView().findViewById<TextView>(R.id.searchTextView).visibility =
            (if (enabled) View.GONE else View.VISIBLE)
        requireView().findViewById<CustomEditText>(R.id.searchEditText).visibility =
            if (enabled) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.backImageView).visibility =
            (if (enabled) View.VISIBLE else View.GONE)
        // The search icon becomes INVISIBLE rather than GONE, so it keeps its space and the row
        // does not shift.
        requireView().findViewById<ImageView>(R.id.searchImageView).visibility =
            (if (enabled) View.INVISIBLE else View.VISIBLE)
        requireView().findViewById<View>(R.id.searchBackgroundView).visibility =
            (if (enabled) View.VISIBLE else View.GONE)
        requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility =
            (if (enabled) View.VISIBLE else View.GONE)
        if (enabled) {
            // Bottom navigation is hidden while searching, and then focus and the soft keyboard
            // move to the search field.
            setNavigationVisibility(View.GONE)
            requireView().findViewById<CustomEditText>(R.id.searchEditText).requestFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(requireView().findViewById<CustomEditText>(R.id.searchEditText), InputMethodManager.SHOW_IMPLICIT)
        } else {
            requireView().findViewById<CustomEditText>(R.id.searchEditText).clearFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().findViewById<CustomEditText>(R.id.searchEditText).windowToken, 0)
            // Navigation is restored only after a short Delayer delay; enabled is false in this
            // branch, so the value set is always VISIBLE.
            Delayer.delay(0.1) {
                setNavigationVisibility(if (enabled) View.GONE else View.VISIBLE)
            }
        }
    }

    /**
     * Pads the top of the header, the bar and the search card by topInsetPx so their content sits
     * below the inset; requireView throws if the view does not exist yet.
     */
    override fun updateTopInset(topInsetPx: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.subscription_layout).setPadding(0, topInsetPx, 0, 0)
        requireView().findViewById<View>(R.id.view_bar).setPadding(0, topInsetPx, 0, 0)
        requireView().findViewById<CardView>(R.id.searchCardView).setPadding(0, topInsetPx, 0, 0)
    }
}
