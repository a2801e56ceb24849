/*
 * Checks the purchase history reached from the profile: orders grouped under dates, an order's
 * receipt, the empty case, and leaving a receipt while it downloads. The orders come from the
 * backend's history call. The first test pays for two products with balance through the payment
 * service first, so they appear under today's date. Screens are read through a visible-text walk
 * and tapped through the clickable row around a text.
 */
package no.mellalin.mxlib.purchasehistory

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmcpayment.models.PaymentData
import no.fennerel.ocmcpayment.models.PaymentMethodType
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentProductType
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmcpayment.paymentservice.PaymentServiceFactory
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h800dp")
class PurchaseHistoryTest : AppStartTest() {
    @Test
    fun ordersPaidAndEarlierAreListedByDateAndOneOpensWithItsReceipt() {
        runBlocking { Network.auth.loginWithPassword("40000001", "sommer2024") }
        // Two orders paid today with balance; the list expects them under today's date, the later
        // one first.
        payWithBalance(PaymentProduct("101", "2", PaymentProductType.MIXIT, "Data 5 GB", "Gyldig i 7 dager", 79.0))
        payWithBalance(PaymentProduct("201", "2", PaymentProductType.MIXIT, "Fri bruk i Norge", "Gyldig i 7 dager", 69.0))

        val history = historyFromProfile("Kari Nordmann")
        // An earlier order's date on screen shows the backend's history has arrived.
        waitUntil { history.texts().contains("14.10.2026") }

        // newest first under their dates: the two orders paid today under one, one refunded, one of two products
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        // Row title first, then each date followed by its orders, newest date first. The
        // 14.10.2026 order has two products and shows as one combined line with its total.
        assertEquals(listOf(history.getString(R.string.purchase_history_row_title), today, "Fri bruk min/SMS/MMS i Norge", "7 dager", "69,-",
            "5 GB data", "7 dager", "79,-", "03.11.2026", "Fri bruk min/SMS/MMS i Norge", "7 dager", "69,-", "14.10.2026", "2 produkter", "Data, Sweden", "298,-"),
            history.texts().map { it.trim() })
        // The history must be asked for this number with channel MXAPP.
        assertTrue(StubServer.requests.any { it.path == "/api/mcuser/40000001/getChannelPurchaseHistory" && it.query["channel"] == "MXAPP" })

        history.click("2 produkter")
        waitUntil { history.texts().contains("Ordrenummer 90001") }
        // its lines with the discount, the total paid, its id, date and time (in the phone's zone) and the card
        val receipt = history.texts().map { it.trim() }
        // The date-and-time line depends on the phone's time zone, so it is left out of the
        // compare and only counted below.
        assertEquals(listOf("Kjøp", "10 GB data", "30 dager", "199,-", "20%", "100 minutter Sweden", "30 dager", "49,-", "Rabatt", "50,-",
            "Totalt", "248,-", "Last ned kvittering", "Ordrenummer 90001", "Mastercard •••• 5678"), receipt.filter { !it.startsWith("14.10.2026 ") })
        assertEquals(1, receipt.count { it.startsWith("14.10.2026 ") })
    }

    @Test
    fun aSubscriberWithNoOrdersIsToldSo() {
        runBlocking { Network.auth.loginWithPassword("40000003", "host2024") }
        val history = historyFromProfile("Per Berg")
        // Passes once the empty-history text appears for a number with no orders.
        waitUntil { history.texts().contains(history.getString(R.string.purchase_history_empty_history)) }
    }

    @Test
    fun leavingAReceiptWhileItsDownloadRunsGoesBackToTheOrders() {
        runBlocking { Network.auth.loginWithPassword("40000001", "sommer2024") }
        val history = historyFromProfile("Kari Nordmann")
        waitUntil { history.texts().contains("2 produkter") }
        history.click("2 produkter")
        waitUntil { history.texts().contains("Ordrenummer 90001") }

        // Starts the receipt download, then presses back at once, before it can finish.
        history.click("Last ned kvittering")
        history.onBackPressedDispatcher.onBackPressed()
        // Three seconds let the download and anything it posts run out after leaving the receipt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(history.texts().contains("2 produkter"))
    }

    /** The profile's purchase-history row, tapped once the profile shows the user. */
    private fun historyFromProfile(name: String): PurchaseHistoryActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Waits until the profile shows the user's name, so its rows are loaded before the tap.
        waitUntil { profile.texts().contains(name) }
        profile.click(profile.getString(R.string.purchase_history_row_title))
        return Robolectric.buildActivity(PurchaseHistoryActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
    }

    /** Pays as the payment screen does when the user picks the balance: the order, its methods, the balance chosen. */
    private fun payWithBalance(product: PaymentProduct) {
        val service = PaymentServiceFactory.getPaymentService()
        // The payment calls answer through callbacks, so each result is kept in an AtomicReference
        // and polled with waitUntil.
        val offered = AtomicReference<PaymentData>()
        // The offered payment data carries the order id and the methods it may be paid with.
        service.initiatePayment(listOf(product), null) { offered.set((it as ResponseResult.Success).data.paymentData) }
        waitUntil { offered.get() != null }
        val paid = AtomicReference<ResponseResult<PaymentResponse>>()
        // Pays with the balance method; first() throws if the offer has none.
        service.completePayment(offered.get().orderId, offered.get().methods.first { it.type == PaymentMethodType.BALANCE }, false) { paid.set(it) }
        waitUntil { paid.get() != null }
        assertTrue(paid.get() is ResponseResult.Success)
    }

    private fun Activity.texts(): List<String> = window.decorView.texts()

    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.withText(text: String): View? = when {
        // Text is trimmed before the exact compare, so padded labels still match.
        this is TextView && this.text.toString().trim() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** Taps the row around a text, as a user does. */
    private fun Activity.click(text: String) {
        val view = window.decorView.withText(text) ?: throw AssertionError("No \"$text\" on screen: ${texts()}")
        // No looper idling follows the tap; callers wait with waitUntil for what it leads to.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }
}
