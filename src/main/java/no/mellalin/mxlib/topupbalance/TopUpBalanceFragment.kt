/*
 * Shows the balance top-up products and hands the chosen one to the payment flow. On creation it
 * clears the shopping cart and binds a presenter. Once the view exists, it loads products through
 * ProductService, turns them into render models with the presenter and gives them to
 * TopUpBalanceAdapter, while a LoadingView shows progress, errors and retry. The buy button pays
 * for whatever product ShoppingCart holds. A successful payment result stores the summed receipt
 * amount as the balance, drops the cached top-up products and closes the activity.
 */
package no.mellalin.mxlib.topupbalance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.mellalin.mxlib.R
import no.mellalin.mxlib.ShoppingCart
import no.mellalin.mxlib.productselection.PrettyError
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.UserService
import no.mellalin.mxlib.utils.MixitOCMCPaymentPipe
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.mycall.support.BaseFragment
import no.fennerel.ocmcpayment.OCMCPayment
import no.fennerel.ocmcpayment.models.Receipt
import no.fennerel.ocmcpayment.util.IntentResult

open class TopUpBalanceFragment() : BaseFragment(true, R.string.fill_balance_title) {

    private var presenter: TopUpBalanceStep1Contract.Presenter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: TopUpBalanceAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TopUpBalanceStep1Presenter(this)
        // Clearing the cart here means no product from an earlier purchase can be paid for before
        // the user picks one on this screen.
        ShoppingCart.clearCart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top_up_balance_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val paymentCardView = view.findViewById<View?>(R.id.paymentCardView)
        // The card stays hidden until showSummaryAmount reveals it, so no total shows before a
        // product is chosen.
        paymentCardView?.visibility = View.GONE

        layoutManager = LinearLayoutManager(context)

        val topUpProductsRecyclerView = view.findViewById<RecyclerView>(R.id.top_up_products)
        topUpProductsRecyclerView.layoutManager = layoutManager
        // layoutManager was assigned just above, so the non-null assertion holds at this point.
        topUpProductsRecyclerView.addItemDecoration(DividerItemDecoration(topUpProductsRecyclerView.context, layoutManager!!.orientation))


        view.findViewById<Button?>(R.id.buyButton)?.let { button ->
            button.setOnClickListener {
                // With nothing in the cart the tap does nothing.
                val product = ShoppingCart.getInstance().product ?: return@setOnClickListener

                val paymentProduct = MixitOCMCPaymentPipe.fromProduct(product, button.context)

                // Passing this fragment as the target routes the payment result back to
                // onActivityResult.
                OCMCPayment.startPaymentForPurchase(
                    activity = activity,
                    targetFragment = this,
                    products = listOf(paymentProduct)
                )
            }
        }
        requireView().findViewById<LoadingView>(R.id.loadingErrorView).apply {
            // The lambda is the retry action, so a retry after an error runs the same fetch again.
            startLoading(getString(R.string.loading_txt), ErrorViewStyle.WHITE) {
                fetchBalanceProducts()
            }
        }
        // This is the first load, started right after the loading view is set up.
        fetchBalanceProducts()
    }

    private fun fetchBalanceProducts() {
        val topUpProductsRecyclerView = view?.findViewById<RecyclerView>(R.id.top_up_products)

        // The coroutine is tied to the view lifecycle, so the request is cancelled when the view
        // is destroyed instead of updating a view that no longer exists.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // With no presenter nothing is fetched, but the loading view is still completed
                // below.
                presenter?.let { presenter ->
                    val topUpProductsV2 = ProductService().getTopupProductsSuspend()
                    val topUpProducts = presenter.transform(topUpProductsV2.balance)
                    if (topUpProducts != null) {
                        adapter = TopUpBalanceAdapter(topUpProducts, this@TopUpBalanceFragment)
                        topUpProductsRecyclerView?.adapter = adapter
                    }
                }
                requireView().findViewById<LoadingView>(R.id.loadingErrorView).complete()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                requireView().findViewById<LoadingView>(R.id.loadingErrorView).completeWithError(PrettyError.prettyErrorNew(error))
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 1 is handled; any other result leaves the
        // screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            ShoppingCart.clearCart()
            var sum = 0.0
            // A missing receipt or product list leaves the sum at 0.0; with two products priced
            // 100.0 and 50.0, the sum passed to storeBalance is 150.0.
            val receipt: Receipt? = data?.getParcelableExtra(IntentResult.PRODUCTS)
            receipt?.products?.forEach {
                sum += it.price
            }
            UserService().storeBalance(sum)
            // Dropping the cached top-up products makes the next load fetch them again.
            ProductService().invalidateTopupCache()
            // Means that a payment was ok
            activity?.finish()
        }
    }

    fun enableNext() {

    }

    /**
     * Shows the cart's formatted total and reveals the payment card that onViewCreated hid.
     */
    fun showSummaryAmount() {
        view?.findViewById<TextView>(R.id.totalSumTextView)?.text = ShoppingCart.getInstance().priceFormatted
        view?.findViewById<View>(R.id.paymentCardView)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        presenter?.unbind()
        super.onDestroy()
    }
}
