/*
 * Runs a card payment in a WebView. The fragment form-encodes the card's raw data from its
 * navigation arguments, posts it to the card's URL, and installs a CustomWebViewClient that
 * reports outcomes back through PaymentCallback. Acceptance navigates to a pre-receipt screen,
 * rejection shows an error with a retry, and interruption closes the activity or pops back. A
 * loading view covers the page until a page finishes loading.
 */
package no.fennerel.ocmcpayment.ui.cardpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import java.net.URLEncoder

import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmcpayment.NewPaymentConfigurator
import no.fennerel.ocmcpayment.OCMCPayment
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.models.PreReceipt
import no.fennerel.ocmcpayment.models.ReceiptType

class CardPaymentScreen : Fragment(), PaymentCallback {

    /**
     * Set only by buildCardPaymentUrl, so it is null until loadUrl has run with arguments present.
     */
    var cardData: CardData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.card_payment_screen, container, false)
    }

    // Builds the form-encoded POST body ("key=value&...") from the card's raw data
    private fun buildCardPaymentUrl(): ByteArray? = this.arguments.let { bundle ->

        if (bundle != null) {
            val args = CardPaymentScreenArgs.fromBundle(bundle)
            cardData = args.cardData
            return args.cardData.rawData.keys.joinToString("&", transform = {
                "${URLEncoder.encode(it, "UTF-8")}=${URLEncoder.encode(args.cardData.rawData[it].toString(), "UTF-8")}"
            }).toByteArray()
        }

        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<LoadingView>(R.id.errorView).apply {
            this.startLoading(ErrorViewStyle.WHITE)
        }.also {
            // loadUrl runs before the client is built because it fills cardData, so the client
            // receives the card's URL rather than the empty fallback.
            loadUrl()
        }

        requireView().findViewById<WebView>(R.id.webView)?.webViewClient = CustomWebViewClient.newInstance(this, cardData?.url ?: "")
        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled =true
        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptCanOpenWindowsAutomatically = true
        // The test buttons call the same callbacks the client fires, so the accept and reject
        // paths can be exercised without the payment page.
        if (OCMCPayment.showSimulateButtons) {
            requireView().findViewById<Button>(R.id.simulateAccept).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.simulateReject).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.simulateAccept).setOnClickListener {
                onAccepted()
            }
            requireView().findViewById<Button>(R.id.simulateReject).setOnClickListener {
                onRejected()
            }
        }
    }

    private fun loadUrl() {
        val postData = buildCardPaymentUrl()
        postData.let {
            if (it == null) {
                requireView().findViewById<LoadingView>(R.id.errorView)
                    .completeWithError(
                        getString(R.string.error_load_payment_window),
                        "Feilkode 7",
                        false
                    )
                return
            }

            requireView().findViewById<WebView>(R.id.webView).postUrl(
                cardData?.url ?: "", it
            )
        }
    }

    override fun onStarted() {
        println("onStarted called")
    }

    override fun onAccepted() {
        cardData?.let {
            view?.let { view ->
                val products = NewPaymentConfigurator.shared.configuration?.products ?: emptyList()
                // With no shared configuration, the receipt lists no products.
                val receipt = PreReceipt(
                    it.orderId, products,
                    if(it.isAddCard) ReceiptType.ADD_CARD else ReceiptType.BUY
                )

                Navigation.findNavController(view).navigate(
                    CardPaymentScreenDirections.actionCardPaymentScreenToPreReceiptScreen(
                        "",
                        receipt
                    )
                )
                return
            }
        }
    }

    override fun onRejected() {
        // The lambda given to startLoading calls loadUrl again, re-posting the same body.
        requireView().findViewById<LoadingView>(R.id.errorView).startLoading(
            ErrorViewStyle.WHITE,
            { loadUrl() }
        )

        requireView().findViewById<LoadingView>(R.id.errorView).completeWithError(
            getString(R.string.error_transaction),
            "Feilkode 8"
        )
    }

    override fun onInterrupted(url: String) {
        cardData?.let {
            // The add-card flow closes the whole activity; otherwise the back stack is popped.
            // Nothing happens while cardData is null.
            if(it.isAddCard){
                activity?.finish()
                return
            }

            Navigation.findNavController(requireView()).navigateUp()
        }

    }

    override fun onInitialLoadFinished() {
        // The client calls this on every onPageFinished, not only for the first page.
        view?.findViewById<LoadingView>(R.id.errorView)?.complete()
    }
}
