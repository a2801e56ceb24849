/*
 * Watches the URLs a payment WebView loads and turns three result paths into PaymentCallback
 * calls, stopping those loads. Every finished page is also reported to the callback.
 */
package no.fennerel.ocmcpayment.ui.cardpayment

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CustomWebViewClient private constructor(
    private val paymentCallback: PaymentCallback,
    val targetURL: String
) : WebViewClient() {

    companion object {
        fun newInstance(paymentCallback: PaymentCallback, targetURL: String): CustomWebViewClient =
            CustomWebViewClient(paymentCallback, targetURL)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return checkUrlToBeLoaded(request.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return checkUrlToBeLoaded(url)
    }

    // Notifies the callback on payment result URLs; true blocks the load
    private fun checkUrlToBeLoaded(url: String): Boolean {
        println("The url is: $url")

        // Only the URL path is matched, by substring, so host and query are ignored;
        // ".../x/app/betaling/avvist?id=1" gives onRejected. The checks run in order and the first
        // match wins; a URL with no path matches nothing and loads normally.
        val path = Uri.parse(url).path ?: ""

        if (path.contains("/app/betaling/godkjent")) {
            paymentCallback.onAccepted()
            return true
        } else if (path.contains("/app/betaling/avvist")) {
            paymentCallback.onRejected()
            return true
        } else if (path.contains("/app/betaling/avbrutt")) {
            paymentCallback.onInterrupted(url)
            return true
        }

        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The returned flag is ignored here, so a result URL still reaches the callback when its
        // load did not pass through shouldOverrideUrlLoading.
        url?.let { checkUrlToBeLoaded(it) }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        paymentCallback.onInitialLoadFinished()
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {

    }
}
