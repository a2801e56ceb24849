/*
 * Shows the dashboard: a two-column staggered grid of usage counters and a cart bottom sheet, both
 * fed by DashboardViewModel. Each counter emission rebuilds the grid adapter. The sheet's resting
 * state is kept in viewModel.cartState, and the cart observer decides from it and from cart
 * emptiness whether the sheet is hidden, collapsed or expanded. The cart's next button either
 * expands the sheet, which triggers a top-up resync, or collapses it and starts payment. A
 * successful payment result clears the cart through the view model. viewModel is assigned in
 * onActivityCreated, so the activity must not call isShoppingCartExpanded, refreshData or
 * refreshOnError before then.
 */
package no.mellalin.mxlib.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.dashboard_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.mellalin.mrlib.BannerManagerFactory
import no.mellalin.mrlib.BannerMessage
import no.mellalin.mxlib.BaseFragment
import no.mellalin.mxlib.R
import no.mellalin.mxlib.cart.CartView
import no.mellalin.mxlib.consent.AnalyticsConsent
import no.mellalin.mxlib.details.BalanceDetailsActivity
import no.mellalin.mxlib.details.DataDetailsActivity
import no.mellalin.mxlib.landselector.LandSelectorActivity
import no.mellalin.mxlib.modals.MixitModalBuilder
import no.mellalin.mxlib.models.Counter
import no.mellalin.mxlib.models.CounterViewType
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.purchase.PurchaseActivity
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.ShoppingCartService
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.services.TrackerFactory
import no.mellalin.mxlib.utils.MixitOCMCPaymentPipe
import no.mellalin.mxlib.utils.OnVerticalScrollListener
import no.fennerel.ocmc.common.UIUtil
import no.fennerel.ocmc.mycall.CustomSwipeToRefresh
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmcpayment.OCMCPayment
import no.fennerel.ocmcpayment.models.Receipt
import no.fennerel.ocmc.common.Delayer
import no.fennerel.ocmcpayment.util.IntentResult
import timber.log.Timber
import unnamed.Storage
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Column count shared by both places that build the staggered layout manager.
 */
const val numberOfColumns = 2

/**
 * Wraps the observer so it removes itself after its first delivery, so it runs at most once.
 * LiveData delivers only while the owner is at least started, so the call may happen later than
 * registration.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(t: T) {
            observer.onChanged(t)
            // Removal happens after the wrapped observer has run, so the value is never skipped.
            removeObserver(this)
        }
    })
}


class DashboardFragment: BaseFragment(), CountersAdapterListener {

    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var viewModel: DashboardViewModel
    /**
     * The cart view lives in the activity layout, not this fragment's layout, so it is fetched
     * from the activity.
     */
    private var cartView: CartView? = null
    /**
     * Assigned only inside setupCartView when a cart view exists. toggleExpandedState and
     * openPaymentModule use it without a check, so they need that cart view to have been found.
     */
    private lateinit var bottomSheetBehavior : BottomSheetBehavior<CartView>


    // Click handling for counters items
    override fun onClickCountersItem(viewType: CounterViewType, countryCode: String?) {
        // Maps each tapped counter type to a destination. Any other type, such as the info or
        // empty cards, does nothing.
        when(viewType) {
            CounterViewType.BALANCE -> startActivity(BalanceDetailsActivity::class.java)
            CounterViewType.DATA -> startCounterDetail("GPRS", countryCode)
            CounterViewType.CALL_INTL -> startCounterDetail("MORO", countryCode)
            CounterViewType.CALL_NORWAY -> startCounterDetail("MO", countryCode)
            CounterViewType.PURCHASE -> startActivity(PurchaseActivity::class.java)
            // Requires the fragment to be attached, because of the non-null assertion on activity.
            CounterViewType.REGISTER -> MixitModalBuilder.showSignUpModal(activity!!)
            else -> {}
        }
    }


    /**
     * The category string and the possibly null country code are passed to the details screen
     * unchanged.
     */
    fun startCounterDetail(counterCategory: String, countryCode: String?) {
        val intent = Intent(context, DataDetailsActivity::class.java)
        intent.putExtra("counterCategory", counterCategory)
        intent.putExtra("countryCode", countryCode)
        startActivity(intent)
    }

    /**
     * The activity calls this after any activity result. It resets editing and re-emits the cart.
     */
    fun refreshData() {
        viewModel.refreshDataIfNecessary()
    }


    // Core lifecycle methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dashboard_fragment, container, false)
        // Swipe-to-refresh is wired on the newly inflated view, before onActivityCreated runs.
        setupSwipeRefresh(view)
        return view
    }


    val isShoppingCartExpanded: Boolean
        get() = viewModel.cartState ==  BottomSheetBehavior.STATE_EXPANDED

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must be set before any adapter arrives from the counters observer.
        layoutManager = StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager

        // Scoped to this fragment, so cartState and isEditing survive view recreation.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        // Must run after viewModel is assigned, because it reads cartState and observes cart.
        setupCartView()

        viewModel.getCounters().observe(this, Observer { counterList ->
            if (counterList != null) {
                // Null emissions are skipped and leave the current grid in place.
                updateList(counterList)
            }
        })
        configureRemoteConfig()

        // Show the consent modal if no consent choice has been made yet
        if (AnalyticsConsent.isConsentAccepted(requireActivity()) == null)
            // isConsentAccepted returning null means no choice has been made, so the modal appears
            // until one is stored.
            MixitModalBuilder.showConsentModal(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Create a listener for the consent status
       consentListener()
    }
    private fun consentListener(){
        // Reacts to a change of any key in the consent preference group.
        requireActivity().getSharedPreferences(AnalyticsConsent.consentGroup, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener { preferences, key ->
                    val isAccepted = preferences.getBoolean(key, false)
                    if (isAccepted) {
                        AnalyticsConsent.analyticsEnabled(requireActivity())
                    } else {
                        AnalyticsConsent.analyticsDisabled(requireActivity())
                    }
                }
    }

    // Other methods
    private fun updateList(counterList: List<Counter>) {
        // Each emission builds a new layout manager and adapter rather than updating the existing
        // ones in place.
        layoutManager = StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager

        // The adapter gets an empty name when the stored first name is null.
        viewAdapter = CountersAdapter(counterList, Storage.userInfo.firstName ?: "", this)

        recyclerView.adapter = viewAdapter
    }

    private fun startProductSelectionActivity(type: DataType) {
        val intent = Intent(context, ProductSelectionActivity::class.java)
        // Only the type's raw value is sent, so the product selection screen rebuilds the type
        // from that string.
        intent.putExtra("type", type.rawValue)
        startActivity(intent)
    }

    private fun startCountryActivity() {
        val intent = Intent(context, LandSelectorActivity::class.java)
        startActivity(intent)
    }

    private fun setupSwipeRefresh(parentView: View) {
        // Without the swipe layout, refresh is simply not wired.
        val swipeRefreshLayout = parentView.findViewById<CustomSwipeToRefresh>(R.id.swipe_refresh_layout) ?: return
        swipeRefreshLayout.setOnRefreshListener {
            // Uses the view's lifecycle scope, so the refresh is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // Passes true, unlike the activity's resync, which uses the default argument.
                    StorageSyncV3().resyncDataForSignedInUser(true)
                    swipeRefreshLayout.isRefreshing = false
                    (activity as? DashboardActivity)?.handleSuccess()
                } catch (e: Throwable){
                    // The spinner is stopped on both paths before success or failure is reported
                    // to the activity.
                    swipeRefreshLayout.isRefreshing = false
                    (activity as? DashboardActivity)?.handleErrorInDashboard(e)
                }
            }
        }
    }

    /**
     * Called by the activity after a sync error. The one-time observer redraws the grid once,
     * without adding another permanent observer.
     */
    fun refreshOnError() {
        viewModel.getCounters().observeOnce(this) { counters ->
            counters?.let {
                updateList(counters)
            }
        }
    }

    // Cart view
    private fun setupCartView() {
        cartView = activity?.findViewById<CartView>(R.id.cartView)
        // The tapped position is mapped to a DataType through the view model, which counts real
        // cart items first and then the add rows.
        cartView?.onItemClick = { pos ->
            val selectedType = viewModel.getDataTypeFromPosition(pos)

            // Check if we should open Country selection or Product selection
            if ((selectedType is DataType.MinutesTo) && selectedType.countryCode  == "GENERIC") {
                // Generic minutes need a destination country first, so the country picker opens
                // instead of product selection.
                startCountryActivity()
            } else {
                startProductSelectionActivity(selectedType)
            }
        }
        cartView?.onEditClick = { editEnabled ->
            viewModel.startEditing(editEnabled)
        }
        // When top-ups must be fetched, the sheet is expanded instead. The expanded callback then
        // runs syncIfNeeded, so payment waits for a later tap.
        cartView?.onNextClick = {
            if (ProductService().getShouldFetchTopup()) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                openPaymentModule()
            }
        }

        // Bottom sheet behavior
        cartView?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior.isHideable = true
            // Restores the saved resting state and applies the matching cart layout at once.
            bottomSheetBehavior.state = viewModel.cartState
            setCartUiForState(bottomSheetBehavior.state)
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    // General bottomSheet logic
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // A hidden sheet uses the dark navigation bar style, and every other state
                        // uses the light one.
                        activity?.let { it.applyDarkNavigationBarIfNeeded() }
                    }
                    else {
                        activity?.let { it.applyLightNavigationBarIfNeeded() }
                    }
                    // Some states are not valid to save
                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Dragging and settling are never saved, so cartState always holds one of
                        // these three resting states.
                        viewModel.cartState = newState
                    }

                    // Resync when the cart is expanded
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) syncIfNeeded()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Passes the slide offset to the cart so its layout follows the drag.
                    cartView?.updateLayout(slideOffset)
                }
            })

            it.setOnClickListener {
                // Tapping anywhere on the sheet toggles between expanded and collapsed.
                toggleExpandedState()
            }

            // Custom logic
            viewModel.cart.observe(this, androidx.lifecycle.Observer { cart ->
                if (cart != null) {
                    if (viewModel.isCartEmpty()) {
                        // An empty cart must be hideable, or setting STATE_HIDDEN would not be
                        // accepted.
                        bottomSheetBehavior.isHideable = true
                        viewModel.cartState = BottomSheetBehavior.STATE_HIDDEN
                        bottomSheetBehavior.state = viewModel.cartState
                        setCartUiForState(bottomSheetBehavior.state)
                        cartView?.populate(cart, viewModel.isEditing)
                    } else if (viewModel.cartState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Items arrived while the sheet was hidden, so it reappears collapsed.
                        viewModel.cartState = BottomSheetBehavior.STATE_COLLAPSED
                        bottomSheetBehavior.state = viewModel.cartState
                        setCartUiForState(bottomSheetBehavior.state)
                        cartView?.populate(cart, viewModel.isEditing)
                    } else if (viewModel.cartState == BottomSheetBehavior.STATE_EXPANDED) {
                        // When the sheet is already expanded, only the content is refreshed.
                        if (viewModel.cartState == bottomSheetBehavior.state) {
                            setCartUiForState(bottomSheetBehavior.state)
                            cartView?.populate(cart, viewModel.isEditing)
                        } else {
                            // cartState says expanded but the sheet is not, for example after a
                            // shopping cart update event. Expanding waits through Delayer before
                            // the state change and redraw.
                            Delayer.delay(0.6) {
                                bottomSheetBehavior.state = viewModel.cartState
                                // A non-empty cart is made non-hideable, so it cannot be swiped
                                // away.
                                bottomSheetBehavior.isHideable = false
                                setCartUiForState(bottomSheetBehavior.state)
                                cartView?.populate(cart, viewModel.isEditing)
                            }
                        }
                    } else {
                        // Collapsed case: applies the state, makes the sheet non-hideable and
                        // redraws.
                        bottomSheetBehavior.state = viewModel.cartState
                        bottomSheetBehavior.isHideable = false
                        setCartUiForState(bottomSheetBehavior.state)
                        cartView?.populate(cart, viewModel.isEditing)
                    }
                }
            })
        }
    }

    // resync
    private fun syncIfNeeded() {
        // The loading indicator and the resync happen only when top-ups must be fetched.
        if (!ProductService().getShouldFetchTopup()) return
        cartView?.startLoad()
        // The resync runs on the IO dispatcher, which is why resyncCartIfNeeded publishes with
        // postValue.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.resyncCartIfNeeded()
            launch(Dispatchers.Main) {
                // The loading indicator is stopped on the main thread once the resync has
                // returned.
                cartView?.stopLoad(null)
            }
        }
    }

    // Payment module
    private fun openPaymentModule() {
        // If the sheet is already collapsed, payment starts at once. Otherwise the sheet is
        // collapsed first and payment waits through Delayer.
        val shouldStartDelayedPayment = bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        if (shouldStartDelayedPayment) {
            startPayment()
        }
        else {
            Delayer.delay(0.4) { startPayment() }
        }
    }

    private fun startPayment() {
        val token = NetworkStorage.token
        // Payment needs a user token. A guest token or no token shows the sign-up modal.
        if (token != null && token.isUserToken()) {
            val cartProduct = ShoppingCartService().getShoppingCartProducts
            // Each cart entry is converted into the payment module's product form.
            val products = cartProduct.map { MixitOCMCPaymentPipe.fromShoppingCartProduct(it, context!!) }
            val tracker = TrackerFactory.tracker(context!!)
            tracker.trackBeginCheckout(ShoppingCartService().getShoppingCartProducts)

            // This fragment is passed along, so the result returns to onActivityResult below.
            OCMCPayment.startPaymentForPurchase(activity, this, products)
        } else {
            MixitModalBuilder.showSignUpModal(activity!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 1 that carries a receipt clears the cart. Every other
        // result is ignored.
        if (resultCode == Activity.RESULT_OK) {

            // Success case
            if (requestCode == 1) {
                val receipt = data?.getParcelableExtra<Receipt>(IntentResult.PRODUCTS)

                if (receipt != null) {
                    // The receipt's order id becomes the transaction id for tracking.
                    viewModel.persistCartAndClear(receipt.orderId)
                }
            }
        }
    }

    private fun setCartUiForState(state: Int) {
        // Hidden or transitional states leave the cart layout untouched.
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                cartView?.setExpandedLayout()
                activity?.let { it.applyLightNavigationBarIfNeeded() }
            }
            BottomSheetBehavior.STATE_COLLAPSED -> cartView?.setCollapsedLayout()
        }
    }

    fun toggleExpandedState() {
        // Any state other than expanded, including hidden, leads to expanded.
        bottomSheetBehavior.state = when (bottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_COLLAPSED
            else -> BottomSheetBehavior.STATE_EXPANDED
        }
    }

    // Scroll listener that only logs reaching the top and the bottom
    private fun setUpScrollListenerCallback(): OnVerticalScrollListener.Callback {
        return object : OnVerticalScrollListener.Callback {
            override fun onScrolledDown(dy: Int) {

            }

            override fun onScrolledUp(dy: Int) {

            }

            override fun onScrolledToTop() {
                Timber.d( "onScrolledToTop")
            }

            override fun onScrolledToBottom() {
                Timber.d( "onScrolledToBottom")
            }
        }
    }

    // Banner
    private fun configureRemoteConfig() {
        // The cached local banner is shown first, and then the asynchronous result replaces it.
        val manager = BannerManagerFactory.getManager()

        // Show the local banner first, then update it when the async message arrives
        updateBannerUI(manager.getLocalBannerMessage())
        activity?.let {
            // Skipped when the fragment is detached, leaving the local banner in place.
            manager.getBannerMessageAsync(it) { banner -> updateBannerUI(banner) }
        }
    }

    fun updateBannerUI(banner: BannerMessage?) {
        // The banner view is null before the view exists, and then the update is dropped.
        if (bannerView == null) return
        if (banner == null) {
            // A null banner hides the view entirely.
            bannerView.visibility = View.GONE
            return
        }

        // Message
        bannerView.visibility = View.VISIBLE
        bannerView.findViewById<TextView>(R.id.infoTextView).text = banner.message

        // Button logic
        bannerView.findViewById<Button>(R.id.linkButton).visibility = if (banner.link == null) View.GONE else View.VISIBLE

        // Correct padding
        val dpOffset = if (banner.link == null) 20f else 10f
        // Falls back to 0 px when detached. With a link at density 2, 10 dp becomes 20 px.
        val pxValue = context?.let { UIUtil.dpToPx(it, dpOffset) } ?: 0
        bannerView.findViewById<Guideline>(R.id.bottomGuideline).setGuidelineEnd(pxValue)

        // Setup link
        val link = banner.link
        // Click handlers on the banner and its button are set only when there is a link.
        if (link != null) {
            bannerView.findViewById<Button>(R.id.linkButton).text = link.title
            bannerView.setOnClickListener { openUrl(link.url) }
            bannerView.findViewById<Button>(R.id.linkButton).setOnClickListener { openUrl(link.url) }
        }

        // Setup close
        bannerView.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            // Marks the banner as closed in the manager as well as hiding it.
            BannerManagerFactory.getManager().markBannerAsClosed()
            bannerView.visibility = View.GONE
        }
    }

    fun openUrl(url: String) {
        // Does nothing when the fragment has no context.
        context?.let {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(it, R.color.mycall_blue))
                .build()
            // Opens in a Custom Tab styled with the app's blue toolbar.
            customTabsIntent.launchUrl(it, Uri.parse(url))
        }
    }

    companion object {
        fun newInstance(): DashboardFragment =
            DashboardFragment()
    }
}
