/*
 * Runs the first screen of the purchase flow. When its view is created it either starts adding a
 * card or starts a payment for a configured purchase order or product list. The payment methods
 * that come back are shown in a list, and the list's adapter reports the user's choices through
 * the listener methods at the bottom. The chosen method, the store-card flag and the order id from
 * the initiate response are kept in fields that the buy button's completePayment reads. Each
 * service callback first returns early if the view is gone, then navigates to the card payment
 * screen or the pre-receipt screen, opens a Vipps deeplink, or shows an error in the shared
 * errorView. The Vipps result comes back through onActivityResult with request code 1.
 */
package no.fennerel.ocmcpayment.ui.initialpayment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmcpayment.NewPaymentActivity
import no.fennerel.ocmcpayment.NewPaymentConfigurator
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.models.PaymentData
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentMethodType
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PreReceipt
import no.fennerel.ocmcpayment.models.ReceiptType
import no.fennerel.ocmcpayment.models.ThirdPartyType
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmcpayment.paymentservice.CardServiceFactory
import no.fennerel.ocmcpayment.paymentservice.PaymentServiceFactory
import no.fennerel.ocmcpayment.util.NumberFormatter
import no.fennerel.ocmcpayment.util.StatusTexts

/**
 * Shows what the user intends to purchase, and all the supported payment methods.
 */
class InitialPaymentScreen : Fragment(), PaymentMethodListener {

    /**
     * Cached initiate response. startPaymentTo reuses it instead of calling initiatePayment again,
     * so a retry from the error view redraws the list from the same data.
     */
    var paymentData: PaymentMethodResponse? = null

    /**
     * Set only by onPaymentMethodSelected. It decides whether the buy button acts, what
     * paymentWindowTitle returns, and whether the card save is forced.
     */
    var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Set only in handleData, from an initiate response that requires extra steps. completePayment
     * refuses to run while it is null, and the Vipps receipt falls back to a placeholder without
     * it.
     */
    var orderId: String? = null
    /**
     * Whether the user chose to keep the card. When the payment is completed it is OR-ed with
     * isSaveForLaterForced.
     */
    var storeCard = false
    /**
     * Set when a Vipps payment is opened and cleared when Vipps reports a status other than 100.
     * While it is set, back asks for confirmation and the canceled state can reopen the same link.
     */
    var vippsDeeplink: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.initial_payment_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In add-card mode no back callback is registered, so the activity's default back handling
        // applies.
        if (!isAddCard()) {
            val act = requireActivity()
            // With a pending Vipps deeplink the user must confirm before leaving. Otherwise back
            // finishes the whole activity instead of popping this fragment.
            act.onBackPressedDispatcher.addCallback {
                if (vippsDeeplink != null) {
                    presentVippsCancelAlert(context)
                } else {
                    act.finish()
                }
            }
        }

        // The list and labels are prepared before loading, so handleData only has to attach an
        // adapter when the response arrives.
        initRecyclerView()
        startLoad()
    }

    private fun isAddCard() = NewPaymentConfigurator.shared.configuration?.isAddCard ?: false

    private fun startLoad() {
        // Enabled only when a method is already selected. onPaymentMethodSelected enables it
        // later.
        requireView().findViewById<Button>(R.id.buyButton).isEnabled = selectedPaymentMethod != null
        showLoadingState()
        start()

        // The loading view's retry is armed to return to the method list before completePayment
        // runs. A failed purchase then offers to go back to choosing, not to pay again.
        requireView().findViewById<Button>(R.id.buyButton).setOnClickListener {
            if (selectedPaymentMethod != null) {
                requireView().findViewById<LoadingView>(R.id.errorView)
                    .startLoading(ErrorViewStyle.WHITE, { showChoosePaymentMethodState() })
                completePayment()
            }
        }
    }

    /**
     * Picks the first matching start, in this order: add-card mode, an explicit purchase order,
     * then the configured product list. Each branch first arms the error view's retry with the
     * same call, so a failure can be retried from the error view.
     */
    private fun start() {
        if (isAddCard()) {
            requireView().findViewById<LoadingView>(R.id.errorView)
                .startLoading(ErrorViewStyle.WHITE, { startAddCard() })
            startAddCard()
        } else {
            if (hasPurchaseOrderId) {
                val orderId = NewPaymentConfigurator.shared.configuration?.purchaseOrderId
                requireView().findViewById<LoadingView>(R.id.errorView)
                    .startLoading(ErrorViewStyle.WHITE, { startPaymentTo(emptyList(), orderId) })
                // Products are empty here. startPaymentTo rejects only the case with no products
                // and no order id, so the order id alone is enough.
                startPaymentTo(emptyList(), orderId)
            }

            else {
                val products = productsToBuy
                if (products != null) {
                    requireView().findViewById<LoadingView>(R.id.errorView)
                        .startLoading(ErrorViewStyle.WHITE, { startPaymentTo(products, null) })
                    startPaymentTo(products, null)
                } else {
                    // Neither a purchase order nor products are configured. No request is made and
                    // the error is shown directly.
                    requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                        getString(R.string.error_no_products),
                        StatusTexts.errorCode(1)
                    )
                }
            }
        }
    }

    private fun startAddCard() {
        val isRecurring = NewPaymentConfigurator.shared.configuration?.isRecurringCard ?: false
        // Adds a recurring card if the configuration says so. The callback returns early when the
        // view is gone, because requireView would throw after the view is destroyed.
        CardServiceFactory.cardService.addCard(isRecurring) { result ->
            view ?: return@addCard
            if (result is ResponseResult.Success) {
                // Popping up to and including this screen means back from the card screen does not
                // return to this loading screen.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.initialPaymentScreen, true).build()
                val directions = InitialPaymentScreenDirections.actionInitialPaymentScreenToCardPaymentScreen(paymentWindowTitle(), result.data)
                requireView().findNavController().navigate(directions, navOptions)
            } else if (result is ResponseResult.Failure) {
                val error = result.error

                // The retry that start() armed stays in place, so the user can call startAddCard
                // again from the error view.
                requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                    StatusTexts.textFor(
                        error,
                        R.string.error_order_start_fail,
                        context
                    ),
                    StatusTexts.errorCode(3, error)
                )
            }
        }
    }

    /**
     * True whenever the configuration has a purchase order id. In start() that takes precedence
     * over the product list.
     */
    private val hasPurchaseOrderId: Boolean get() {
        return NewPaymentConfigurator.shared.configuration?.purchaseOrderId != null
    }

    /**
     * Read from the shared configuration on every access. It also fills the pre-receipts built
     * after payment.
     */
    val productsToBuy: List<PaymentProduct>?
        get() {
            return NewPaymentConfigurator.shared.configuration?.products
        }

    /**
     * Recomputes the total from the configured products once the initiate response arrives. It is
     * skipped when the fragment is not added, not visible or not user-visible. For example, prices
     * 100 and 50 show formatPrice(150).
     */
    private fun updateTotalSumFromAPI() {
        if (!isAdded || !isVisible || !userVisibleHint) {
            return
        }

        // Missing products give an empty list, so the total becomes formatPrice(0).
        val products = NewPaymentConfigurator.shared.configuration?.products ?: emptyList()
        requireView().findViewById<TextView>(R.id.totalSumTextView).text = NumberFormatter.formatPrice(products.sumOf { it.price })
    }

    /**
     * Request to start payment for the given products or purchase order, reusing
     * already loaded payment data when available.
     */
    private fun startPaymentTo(productsToBuy: List<PaymentProduct>, purchaseOrderId: Int?) {
        // Empty products together with no order id is the only rejected input. A purchase order
        // with no products passes.
        if (productsToBuy.isEmpty() && purchaseOrderId == null) {
            requireView().findViewById<LoadingView>(R.id.errorView)
                .completeWithError("Fant ingen produkter", StatusTexts.errorCode(2))
            return
        }

        // initially, we set this value, ready to change soon after...
        requireView().findViewById<TextView>(R.id.totalSumTextView).text =
            NumberFormatter.formatPrice(productsToBuy.sumOf { it.price })

        // A local copy is needed for the smart cast of the mutable field. With cached data the
        // network call, the total refresh and the conflict check are all skipped.
        val paymentData = paymentData
        if (paymentData != null) {
            handleData(paymentData)
        } else {
            PaymentServiceFactory.getPaymentService().initiatePayment(
                productsToBuy,
                purchaseOrderId
            ) { response ->
                view ?: return@initiatePayment
                // Updates the total shown just above, which came from the products passed in, from
                // the configuration instead, if the fragment is visible.
                updateTotalSumFromAPI()
                if (response is ResponseResult.Success) {
                    // The flag is cleared before the alert is shown. A later response shows the
                    // alert again only if the flag is set again.
                    if (NewPaymentConfigurator.shared.configuration?.hasConflict == true) {
                        NewPaymentConfigurator.shared.configuration?.hasConflict = false
                        presentConflictAlert(context)
                    }
                    // The response is cached after handleData, so any later startPaymentTo call
                    // reuses it.
                    handleData(response.data)
                    this.paymentData = response.data
                } else if (response is ResponseResult.Failure) {
                    val error = response.error
                    // Uses the same error code number 3 as a failed add-card, combined with the
                    // service error via errorCode.
                    requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                        StatusTexts.textFor(
                            error,
                            R.string.error_order_start_fail,
                            context
                        ),
                        StatusTexts.errorCode(3, error)
                    )
                }
            }
        }
    }

    /**
     * The OK handler is empty because dismissing the dialog is all it needs to do.
     */
    private fun presentConflictAlert(context: Context?) {
        context ?: return
        AlertDialog.Builder(context, R.style.AlertDialog).run {
            setTitle(getString(R.string.price_conflict_title))
            setMessage(getString(R.string.price_conflict_message))
            setPositiveButton(context.getString(R.string.ok_txt)) { _, _ ->

            }

            val dialog = create()
            dialog.show()

            // The button is looked up only after show(), since AlertDialog creates its buttons
            // when it is shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.mycall_blue))
        }
    }

    /**
     * The neutral button finishes the whole activity and abandons the Vipps payment. The positive
     * button only closes the dialog and keeps waiting.
     */
    private fun presentVippsCancelAlert(context: Context?) {
        context ?: return

        MaterialAlertDialogBuilder(context, R.style.DefaultAlertDialog)
            .setTitle(getString(R.string.vipps_alert_title))
            .setMessage(getString(R.string.vipps_alert_message))
            .setNeutralButton(getString(R.string.vipps_alert_negative)) { _, _ -> activity?.finish() }
            .setPositiveButton(getString(R.string.vipps_alert_positive)) { _, _ -> }
            .show()
    }

    /**
     * With extra steps, it stores the order id and shows the method list. Without them, it goes
     * straight to the pre-receipt for the configured products.
     */
    private fun handleData(data: PaymentMethodResponse) {
        if (requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView) == null) {
            return
        }

        if (data.isAdditionalStepsRequired) {
            (activity as? NewPaymentActivity)?.updateTitle()
            // The only place orderId is assigned. completePayment depends on it.
            orderId = data.paymentData.orderId
            showChoosePaymentMethodState()
            configureRecyclerView(data.paymentData)
        } else {
            // no additional steps required. This means we can immediately display a receipt to the user.
            val receipt = PreReceipt(
                data.paymentData.orderId,
                productsToBuy ?: emptyList(),
                ReceiptType.BUY
            )
            requireView().findNavController().navigate(
                InitialPaymentScreenDirections.actionInitialPaymentScreenToPreReceiptScreen(
                    "",
                    receipt
                )
            )
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps its space and nothing shifts when
     * showChoosePaymentMethodState restores these views.
     */
    private fun showLoadingState() {
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).visibility =
            View.INVISIBLE
        requireView().findViewById<View>(R.id.paymentCardView).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.headerTextView).visibility = View.INVISIBLE
    }

    /**
     * Reverses showLoadingState and completes the loading view. It is also the retry target armed
     * by the buy button.
     */
    internal fun showChoosePaymentMethodState() {
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).visibility =
            View.VISIBLE

        requireView().findViewById<View>(R.id.paymentCardView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.headerTextView).visibility = View.VISIBLE
        requireView().findViewById<LoadingView>(R.id.errorView).complete()
    }

    /**
     * Add-card mode always uses the add-card title. Otherwise saved and new cards get their own
     * titles, and any other type or no selection falls back to the fixed default string.
     */
    private fun paymentWindowTitle(): String {
        return if (isAddCard()) getString(R.string.add_new_card) else selectedPaymentMethod?.type?.let {
            when (it) {
                PaymentMethodType.SAVED_CARD -> getString(R.string.pay_with_saved_card)
                PaymentMethodType.NEW_CARD -> getString(R.string.pay_with_new_card)
                else -> null
            }
        } ?: "Betal"
    }

    /**
     * Each guard shows an indefinite snackbar and returns before the list is hidden.
     */
    private fun completePayment() {
        val selectedPaymentMethod = selectedPaymentMethod
        if (selectedPaymentMethod == null) {
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.container),
                R.string.choose_payment_method,
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(R.string.snackbar_close) {}.show()
            return
        }

        val orderId = orderId
        if (orderId == null) {
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.container),
                R.string.order_id_not_found,
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(R.string.snackbar_close) {}.show()
            return
        }

        // Only reached when both a method and an order id exist.
        showLoadingState()

        // the card is stored if the user chose so, or if the method requires it
        PaymentServiceFactory.getPaymentService().completePayment(
            orderId,
            selectedPaymentMethod,
            storeCard || isSaveForLaterForced()
        ) { response ->
            view ?: return@completePayment
            if (response is ResponseResult.Success) {
                val data = response.data
                // With extra steps, the response type picks the flow: card payment needs rawData,
                // Vipps opens its deeplink, and any other type does nothing, leaving the loading
                // view showing.
                if (data.isAdditionalStepsRequired) {
                    when (data.type) {
                        ThirdPartyType.CARD_PAYMENT -> {
                            val rawData = data.rawData
                            if (rawData != null) {
                                // A missing url becomes an empty string, so CardData always
                                // receives a non-null url.
                                val cardData = CardData(
                                    rawData,
                                    orderId,
                                    false,
                                    data.url ?: ""
                                )
                                val navController = requireView().findNavController()
                                navController.navigate(
                                    InitialPaymentScreenDirections.actionInitialPaymentScreenToCardPaymentScreen(
                                        paymentWindowTitle(),
                                        cardData
                                    )
                                )
                            } else {
                                // Without raw card data the card screen cannot be opened, so error
                                // code 5 is shown instead.
                                requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                                    getString(R.string.card_payment_data_not_found),
                                    StatusTexts.errorCode(5)
                                )
                            }
                        }
                        ThirdPartyType.VIPPS -> {
                            openVippsForPayment(data.url)
                        }
                        else -> {}
                    }
                } else {
                    // No extra steps means no further screen is needed. The receipt uses the local
                    // orderId and the configured products.
                    val receipt =
                        PreReceipt(orderId, productsToBuy ?: emptyList(), ReceiptType.BUY)
                    requireView().findNavController().navigate(
                        InitialPaymentScreenDirections.actionInitialPaymentScreenToPreReceiptScreen(
                            "",
                            receipt
                        )
                    )
                }
            } else if (response is ResponseResult.Failure) {
                val error = response.error
                // The retry armed by the buy button is showChoosePaymentMethodState, so retrying
                // here returns to the list instead of resending.
                requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                    StatusTexts.textFor(
                        error,
                        R.string.error_purchase_failed,
                        context
                    ),
                    StatusTexts.errorCode(4, error)
                )
            }
        }
    }

    private fun openVippsForPayment(deeplink: String?) {
        // Stored before launching, so back handling and the canceled-state retry see a pending
        // Vipps payment even if the launch throws.
        vippsDeeplink = deeplink

        try {
            // Launches only with a deeplink and an attached context. Request code 1 is what
            // onActivityResult matches.
            if (deeplink != null && context != null) {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.data = Uri.parse(deeplink)
                startActivityForResult(sendIntent, 1)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // No app can open the deeplink, so the store page is opened and the canceled state
            // with retry is shown.
            openVippsInStore(this.activity)
        } catch (e: ActivityNotFoundException) {
            openVippsInStore(this.activity)
        }
    }

    private fun openVippsInStore(activity: Activity?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=no.dnb.vipps")
        activity?.startActivity(intent)
        // Leaves the error view with a retry that relaunches the stored deeplink.
        showVippsCanceledInternal()
    }

    // user cancel in-app. Must allow retry
    private fun showVippsCanceledInternal() {
        // The retry reopens the stored deeplink. completeWithError then shows the canceled
        // subtitle with an empty code, the true flag and a custom action label.
        requireView().findViewById<LoadingView>(R.id.errorView).startLoading(ErrorViewStyle.WHITE, {
            vippsDeeplink?.let { openVippsForPayment(it) }
        })

        requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
            getString(R.string.vipps_canceled_internal_subtitle),
            "",
            true,
            R.string.vipps_canceled_internal_action
        )
    }

    // result from the Vipps app; the payment status is read from the returned data
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (resultCode) {
            Activity.RESULT_OK -> {
                // Only request code 1, the Vipps launch, is handled. Other OK results are ignored.
                if (requestCode == 1) {
                    if (data != null && data.extras != null) {
                        val extras = data.extras
                        // The "data" extra is URL-decoded as UTF-8, parsed as a URI, and its
                        // status query parameter is read. For example, a decoded value ending in
                        // ?status=100 yields 100.
                        if (extras!!["data"] != null) {
                            try {
                                val uri = Uri.parse(
                                    URLDecoder.decode(
                                        extras["data"].toString(),
                                        "UTF-8"
                                    )
                                )
                                // A missing parameter gives -1, which reaches the else branch and
                                // the generic message.
                                val status = uri.getQueryParameter("status")?.toInt() ?: -1
                                // Only status 100 leads to the receipt. Every other status goes
                                // through getVippsPrettyError.
                                if (status == 100) {
                                    val receipt =
                                        PreReceipt(
                                            orderId ?: "N/A",
                                            productsToBuy ?: emptyList(),
                                            ReceiptType.BUY
                                        )
                                    requireView().findNavController().navigate(
                                        InitialPaymentScreenDirections.actionInitialPaymentScreenToPreReceiptScreen(
                                            "",
                                            receipt
                                        )
                                    )
                                } else {
                                    // payment not completed: show the error and close this screen
                                    vippsDeeplink = null
                                    // With vippsDeeplink cleared, back no longer asks for
                                    // confirmation. The error view's action now finishes the
                                    // activity.
                                    requireView().findViewById<LoadingView>(R.id.errorView)
                                        .startLoading(ErrorViewStyle.WHITE, { activity?.finish() })
                                    requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
                                        getVippsPrettyError(status),
                                        R.string.ok_close_title
                                    )
                                }
                            } catch (e: UnsupportedEncodingException) {
                                // A decoding failure is only logged, and the screen stays as it
                                // was.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // RESULT_CANCELED is handled for any request code and shows the canceled state with
            // retry.
            Activity.RESULT_CANCELED -> showVippsCanceledInternal()
        }
    }

    /**
     * Maps a Vipps status to a message. 302, 303, 304, 401 and 202 have their own strings, and
     * every other value, including -1 from a missing parameter, gets the generic one.
     */
    @StringRes fun getVippsPrettyError(vippsStatus: Int): Int {
        return when (vippsStatus) {
            302 -> R.string.vipps_error_302
            303 -> R.string.vipps_error_303
            304 -> R.string.vipps_error_304
            401 -> R.string.vipps_error_401
            202 -> R.string.vipps_error_202
            451 -> R.string.vipps_error_generic
            999 -> R.string.vipps_error_generic
            else -> /* fallback for unknown statuses */
                R.string.vipps_error_generic
        }
    }

    /**
     * Runs once per view creation. It sets a linear layout manager with dividers matching its
     * orientation and fills in the fixed labels.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)
            .addItemDecoration(
                DividerItemDecoration(
                    requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).context,
                    layoutManager.orientation
                )
            )
        requireView().findViewById<TextView>(R.id.headerTextView).text =
            getString(R.string.choose_payment_method)
        requireView().findViewById<Button>(R.id.buyButton).text = getString(R.string.pay_title)
        requireView().findViewById<TextView>(R.id.totalInfoTextView).text =
            getString(R.string.total_to_pay_title)

    }

    private fun configureRecyclerView(paymentData: PaymentData) {
        // A new adapter is made per response, with this fragment as listener, so selections flow
        // back into the fields below.
        val adapter = PaymentMethodsAdapter(paymentData.methods, this)
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).adapter = adapter
        requireView().findViewById<TextView>(R.id.headerTextView).visibility = View.VISIBLE
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        // Selecting any method enables buy. Only startLoad disables the button again.
        requireView().findViewById<Button>(R.id.buyButton).isEnabled = true
        selectedPaymentMethod = paymentMethod
    }


    override fun onPaymentMethodSaveForLater(saveForLater: Boolean) {
        // Called from the adapter's save toggle. completePayment reads the value later.
        storeCard = saveForLater
    }

    /**
     * Lets the adapter read back the flag held here.
     */
    override fun isPaymentMethodSavedForLater(): Boolean {
        return storeCard
    }

    override fun selectedPaymentMethod(): PaymentMethod? {
        return selectedPaymentMethod
    }

    /**
     * True only when a method is selected and its forceCardSave is true. completePayment then
     * stores the card whatever storeCard says.
     */
    override fun isSaveForLaterForced(): Boolean {
        return selectedPaymentMethod?.forceCardSave == true
    }

    override fun onPaymentMethodSaveForLaterInfoTapped() {
        // Needs an attached activity because of the non-null assertion. The single neutral button
        // only dismisses the dialog.
        val dialog = AlertDialog
            .Builder(
                activity!!,
                R.style.AlertDialog
            )
            .create()
        dialog.setTitle(R.string.saving_card_title)
        dialog.setMessage(getString(R.string.saving_card_description))
        dialog.setButton(
            AlertDialog.BUTTON_NEUTRAL,
            getString(R.string.ok_txt)
        ) { di, _ -> di.dismiss() }
        dialog.show()
    }

} // InitialPaymentScreen
