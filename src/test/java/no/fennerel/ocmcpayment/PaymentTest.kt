/*
 * Drives the payment screen end to end under Robolectric against the backend that StubServer runs,
 * from the moment the cart or the registration starts it to the receipt or a cancelled result.
 * Each test signs in or stores a token, starts NewPaymentActivity through OCMCPayment, picks a
 * method by its shown text, and then checks both the screen and the server's stored orders, cards,
 * balance and usage. The pay and checkout helpers differ in what they return: pay waits until the
 * methods are listed and gives the activity, while checkout gives the ActivityController so a test
 * can take the screen away in the middle of a payment. Tests that need a slow backend hold
 * StubServer.state's lock while the screen leaves, then release it so the held replies arrive
 * afterwards.
 */
package no.fennerel.ocmcpayment

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import androidx.appcompat.app.AlertDialog
import backend.CardTerminal
import backend.PaymentEndpoints
import backend.StubServer
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentProductType
import no.fennerel.ocmcpayment.models.Receipt
import no.fennerel.ocmcpayment.util.IntentResult
import no.fennerel.ocmcpayment.ui.cardpayment.CardPaymentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class PaymentTest : PaymentHost() {

    /**
     * Every product made here has type MIXIT and the same validity text; only id, option, title
     * and price vary, and the backend may overrule the price sent (see the price-conflict test).
     */
    private fun product(id: String, option: String?, title: String, price: Double) =
        PaymentProduct(id, option, PaymentProductType.MIXIT, title, "Gyldig i 30 dager", price)

    /**
     * 79 + 69 gives the 148 total that the two-product test expects.
     */
    private val data = product("101", "2", "Data 5 GB", 79.0)
    private val norway = product("201", "2", "Fri bruk i Norge", 69.0)

    /** As the cart's checkout starts it; gives the payment screen once its methods are shown. */
    private fun pay(vararg products: PaymentProduct): NewPaymentActivity {
        OCMCPayment.startPaymentForPurchase(caller, null, products.toList())
        // Only the activity, the first part of the pair that started gives back, is used.
        val (payment, _) = started(NewPaymentActivity::class.java, 1)
        // Both conditions must hold: the error view is hidden and at least one method row is laid
        // out, so a list with rows behind a shown error does not count.
        waitUntil("the payment methods", payment) {
            !payment.findViewById<View>(R.id.errorView).isShown && payment.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView).childCount > 0
        }
        return payment
    }

    /** As the cart's checkout starts it: the payment screen, in the controller that drives it as Android does. */
    private fun checkout(vararg products: PaymentProduct): ActivityController<NewPaymentActivity> {
        OCMCPayment.startPaymentForPurchase(caller, null, products.toList())
        // setup() takes the screen through create, start and resume, and the intent is the one
        // recorded on the caller's shadow, so the screen sees exactly what OCMCPayment put in it.
        return Robolectric.buildActivity(NewPaymentActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup()
    }

    /** Pays with the wallet app; gives the intent that opens it. */
    private fun NewPaymentActivity.walletApp(): android.content.Intent {
        click("Mobilbetaling")
        click(getString(R.string.pay_title))
        // Polling is needed because the intent is not started synchronously with the click; peek
        // leaves it in place, so the next line can still take it.
        waitUntil("the wallet app", this) { shadowOf(this).peekNextStartedActivityForResult() != null }
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /** Pays with the chosen card: the card page opens and the user sends the terminal's form. */
    private fun NewPaymentActivity.payOnCardPage() {
        click(getString(R.string.pay_title))
        waitUntil("the card page", this) { (screen as? CardPaymentScreen)?.view != null }
        browseTerminal()
    }

    /**
     * getValue throws if the backend holds no order with that id, so a test fails there instead of
     * comparing against null.
     */
    private fun order(id: String) = PaymentEndpoints.orders(StubServer.state).getValue(id)

    @Test
    fun twoProductsPaidByBalanceShowTheReceipt() {
        signIn()
        val payment = pay(data, norway)
        // 79 + 69 = 148, shown with the ",-" suffix.
        assertEquals("148,-", payment.text(R.id.totalSumTextView))

        payment.click("Saldo")
        payment.click(payment.getString(R.string.pay_title))
        waitUntil("the receipt", payment) { payment.window.decorView.texts().contains("Fri bruk i Norge") }

        val receipt = payment.window.decorView.texts()
        // 148,00 is 79,00 + 69,00 and 29,60 is a fifth of it; 100001 is the order number the reset
        // backend hands out first, as in the other tests.
        assertTrue(receipt.containsAll(listOf("Data 5 GB", "79,00", "Fri bruk i Norge", "69,00", "148,00", "29,60", "Ordrenummer: 100001")))
        // Closing the receipt finishes the screen with RESULT_OK and a Receipt parcel under
        // IntentResult.PRODUCTS, in the order the products were given.
        payment.findViewById<Button>(R.id.close).performClick()
        assertTrue(payment.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
        val returned = shadowOf(payment).resultIntent.getParcelableExtra<Receipt>(IntentResult.PRODUCTS)!!
        assertEquals(listOf("Data 5 GB", "Fri bruk i Norge"), returned.products!!.map { it.title })
        // the backend took the price from the balance and added the products to the usage
        val subscriber = StubServer.state.subscriber("40000001")!!
        // The balance is stored as a string with two decimals.
        assertEquals("2.00", subscriber.data["balance"])
        // Both categories must appear among the usage entries' COUNTERCATEGORY values; other
        // entries may be there as well.
        assertTrue((subscriber.data["usage"] as List<*>).map { (it as Map<*, *>)["COUNTERCATEGORY"] }.containsAll(listOf("GPRS", "MO")))
    }

    @Test
    fun aPriceChangedByTheBackendShowsTheConflictAlertAndTheNewTotal() {
        signIn()
        // The app sends 59 for product 101 while the backend has 79 for it, so the backend answers
        // with a price conflict.
        val payment = pay(product("101", "2", "Data 5 GB", 59.0))

        // The latest dialog is cast to the AppCompat AlertDialog; a dialog of any other class
        // fails the cast.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(payment.getString(R.string.price_conflict_message), alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // The total follows the backend's price, not the 59 that was sent.
        assertEquals("79,-", payment.text(R.id.totalSumTextView))
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    fun aLongListScrolledShowsOnlyTheChosenMethodChecked() {
        // a user with more saved cards than a small screen shows at once
        PaymentEndpoints.cards(StubServer.state, "40000001").addAll((1..8).map {
            // Eight extra cards with masks 1111 to 1118 are added before sign-in, so the list
            // outgrows the 480dp-high screen that @Config sets.
            mutableMapOf<String, Any?>("type" to "PAASE_TICKET", "name" to "VISA", "ticket" to "TK-1$it", "mask" to 1110 + it, "expiry" to 2812)
        })
        signIn()
        val payment = pay(data)
        // The chosen card is not one of the eight, and its title must be the only checked one at
        // every scroll position.
        payment.click("**** 5678")
        val list = payment.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)
        val checked = mutableSetOf<String>()
        // Scrolls 48 pixels at a time and idles the main looper so recycled rows are rebound
        // before they are read; a recycled row that kept its radio button checked would add a
        // second title to the set.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 48)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            (0 until list.childCount).map { list.getChildAt(it) }
                .filter { it.findViewById<RadioButton>(R.id.payment_selector)?.isChecked == true }
                .mapTo(checked) { it.findViewById<TextView>(R.id.titleTextView).text.toString() }
        }

        assertEquals(setOf("**** 5678"), checked)
    }

    @Test
    fun leavingBeforeThePaymentMethodsArriveClosesThePayment() {
        signIn()
        // a slow backend: it answers once the user has left (the stand-in's payment area waits for its state)
        val checkout = synchronized(StubServer.state) {
            checkout(data).also {
                // The order request must be seen while the lock is still held, so the screen
                // leaves after asking and before any answer.
                waitUntil("the order sent") { StubServer.requests.any { it.path == "/api/orders" } }
                it.leave()
            }
        }
        // Only once the lock is released does the methods request go through, which is after the
        // screen has left.
        waitUntil("the payment methods asked for") { StubServer.requests.any { it.path == "/api/orders/100001/payments/methods" } }
        repliesArrive()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout.get()).resultCode)
    }

    @Test
    fun leavingBeforeTheCardPageOpensLeavesTheOrderUnpaid() {
        signIn()
        val checkout = checkout(data)
        val payment = checkout.get()
        waitUntil("the payment methods", payment) { payment.window.decorView.withText("Nytt betalingskort") != null }
        payment.click("Nytt betalingskort")
        // a slow backend: it answers once the user has left (the stand-in's payment area waits for its state)
        synchronized(StubServer.state) {
            // Pay is clicked inside the lock, so the chosen-method request is held back until
            // after leave().
            payment.click(payment.getString(R.string.pay_title))
            waitUntil("the chosen method sent") { StubServer.requests.any { it.path == "/api/orders/100001/payments/methods/3" } }
            checkout.leave()
        }
        repliesArrive()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).resultCode)
        // 0.0 is the status that paid orders reach in the other tests; any other value means the
        // order is unpaid.
        assertNotEquals(0.0, order("100001")["paymentStatus"])
    }

    @Test
    fun goingBackWhileTheWalletPaymentIsCheckedShowsTheMethodsAgain() {
        signIn()
        val payment = pay(data)
        val wallet = payment.walletApp()
        // the wallet app reports the payment done; the backend still has it in progress
        shadowOf(payment).receiveResult(wallet, Activity.RESULT_OK, android.content.Intent().putExtra("data", "walletapp://payment?status=100"))
        // The lambda counts again on each call, so the waits below see the requests as they
        // accumulate.
        val checks = { StubServer.requests.count { it.method == "GET" && it.path == "/api/orders/100001" } }
        waitUntil("the order checked", payment) { checks() > 0 }

        payment.onBackPressed()
        // After back, the checks go on until six GETs of the order have been made; only when they
        // have ended must the methods be shown again.
        waitUntil("the order's last check", payment) { checks() == 6 }
        repliesArrive()

        assertTrue(payment.window.decorView.texts().containsAll(listOf("Mobilbetaling", "Saldo")))
    }

    @Test
    fun aDeclinedCardShowsTheErrorAndTriesAgain() {
        signIn()
        val payment = pay(data)
        payment.click("Nytt betalingskort")
        // Without CardTerminal.approve() the terminal declines, and the screen shows the
        // transaction error with code 8.
        payment.payOnCardPage()
        assertTrue(payment.window.decorView.texts().containsAll(listOf(payment.getString(R.string.error_transaction), "Feilkode 8")))
        payment.click(payment.getString(R.string.try_again))
        payment.browseTerminal()

        // Trying again sends the terminal form a second time, so exactly two terminal requests are
        // recorded.
        assertEquals(2, StubServer.requests.count { it.path == "/payments/terminal" })
        assertTrue(payment.window.decorView.texts().contains(payment.getString(R.string.error_transaction)))
        // After both declines the order keeps status 11.0, not the paid 0.0.
        assertEquals(11.0, order("100001")["paymentStatus"])
    }

    @Test
    fun anApprovedCardIsChargedAndStoredWhenAsked() {
        CardTerminal.approve()
        signIn()
        val payment = pay(data)
        payment.click("Nytt betalingskort")
        // The switch exists only once the new-card row is chosen, so the test waits for it before
        // clicking.
        waitUntil("the store-card switch", payment) { payment.findViewById<SwitchMaterial>(R.id.switchButton) != null }
        payment.findViewById<SwitchMaterial>(R.id.switchButton).performClick()
        payment.payOnCardPage()
        waitUntil("the receipt", payment) { payment.window.decorView.texts().contains("Ordrenummer: 100001") }

        assertTrue(payment.window.decorView.texts().containsAll(listOf("Data 5 GB", "79,00", "Ordrenummer: 100001")))
        assertEquals(0.0, order("100001")["paymentStatus"])
        // drop(1) skips the subscriber's existing first card, so the list holds just the card
        // stored by this payment, masked 4242.
        assertEquals(listOf(4242.0), PaymentEndpoints.cards(StubServer.state, "40000001").map { it["mask"] }.drop(1))
    }

    @Test
    fun aFreeOrderForANewNumberCompletesAtOnce() {
        // as the registration's verification screen starts it: the new subscriber is not signed in,
        // and the registration's calls have stored the anonymous token
        NetworkStorage.storeToken(runBlocking { Network.auth.loginWithBasic() }, TokenStoreType.MEMORY)
        // Starts by order id and number instead of a product list; with nothing to pay, the
        // receipt comes without a method being chosen.
        OCMCPayment.startPaymentForPurchaseOrderId(caller, null, 5001, "40000009")
        val (payment, _) = started(NewPaymentActivity::class.java, 1)
        waitUntil("the receipt", payment) { payment.window.decorView.texts().contains("Startpakke med nytt nummer") }

        assertTrue(payment.window.decorView.texts().containsAll(listOf("Startpakke med nytt nummer", "0,00")))
        assertEquals(0.0, order("100001")["paymentStatus"])
        payment.findViewById<Button>(R.id.close).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
    }

    @Test
    fun aNewNumberOrderIsPaidByCard() {
        CardTerminal.approve()
        NetworkStorage.storeToken(runBlocking { Network.auth.loginWithBasic() }, TokenStoreType.MEMORY)
        // Order 5002 costs 199, shown as the total before any method is chosen.
        OCMCPayment.startPaymentForPurchaseOrderId(caller, null, 5002, "40000010")
        val (payment, _) = started(NewPaymentActivity::class.java, 1)
        waitUntil("the payment methods", payment) { payment.window.decorView.withText("Nytt betalingskort") != null }
        assertEquals("199,-", payment.text(R.id.totalSumTextView))

        payment.click("Nytt betalingskort")
        payment.payOnCardPage()
        waitUntil("the receipt", payment) { payment.window.decorView.texts().contains("Nytt nummer med 10 GB") }

        assertTrue(payment.window.decorView.texts().containsAll(listOf("199,00", "Ordrenummer: 100001")))
        assertEquals(0.0, order("100001")["paymentStatus"])
    }

    @Test
    fun theWalletAppIsOpenedForTheOrderAndComingBackUnpaidOffersItAgain() {
        signIn()
        val payment = pay(data)
        val wallet = payment.walletApp()
        // The wallet URI carries the backend's order number and the amount as the Double 79.0.
        assertEquals("walletapp://payment?orderId=100001&amount=79.0", wallet.dataString)
        // A cancelled result with no data intent.
        shadowOf(payment).receiveResult(wallet, Activity.RESULT_CANCELED, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(payment.window.decorView.texts().contains(payment.getString(R.string.vipps_canceled_internal_subtitle)))
        // The retry action starts the same wallet URI again, as the next assertion compares.
        payment.click(payment.getString(R.string.vipps_canceled_internal_action))
        assertEquals(wallet.dataString, shadowOf(payment).nextStartedActivityForResult.intent.dataString)
        // the wallet's stand-in never pays: the order stays unpaid
        assertNotEquals(0.0, order("100001")["paymentStatus"])
    }
}
