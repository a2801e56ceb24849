package no.mellalin.mxlib.dashboard

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.StubServer
import backend.UsageEndpoints
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import no.fennerel.ocmcpayment.NewPaymentActivity
import no.mellalin.mxlib.R
import no.mellalin.mxlib.cart.CartView
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.purchase.PurchaseActivity
import no.mellalin.mxlib.services.ShoppingCartService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CheckoutTest : DashboardHost() {

    @Test
    fun aCartPaidByBalanceBecomesUsageAndTheCartEmpties() {
        signIn()
        val dashboard = dashboard()
        dashboard.click(dashboard.getString(R.string.get_what_you_need))
        val menu = started(dashboard, PurchaseActivity::class.java)
        menu.click(menu.getString(R.string.title_data))
        addToCart(started(menu, ProductSelectionActivity::class.java), "5 GB", "7")

        dashboard.click(dashboard.getString(R.string.cart_next))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val request = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(NewPaymentActivity::class.java.name, request.intent.component?.className)
        val payment = launch(NewPaymentActivity::class.java, request.intent)
        waitUntil { payment.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.childCount ?: 0 > 0 }
        payment.click("Saldo")
        payment.click(payment.getString(R.string.pay_title))
        waitUntil { payment.texts().any { it.startsWith("Ordrenummer") } }
        payment.findViewById<View>(R.id.close).performClick()
        shadowOf(dashboard).receiveResult(request.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the data counter has the 5 GB bought (6.5 + 5), and the emptied cart hides
        assertTrue(dashboard.texts().toString(), dashboard.texts().contains("11,5"))
        assertTrue(ShoppingCartService().getShoppingCartProducts.isEmpty())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(dashboard.findViewById<CartView>(R.id.cartView)).state)
        // the backend took the price from the balance, and its usage has the 5 GB as well
        val subscriber = StubServer.state.subscriber("40000001")!!
        assertEquals("71.00", subscriber.data["balance"])
        assertEquals(listOf("4.5", "2", "5"), UsageEndpoints.usage(StubServer.state, subscriber)
            .filter { it["COUNTERCATEGORY"] == "GPRS" }.map { it["AMOUNTREMAINING"] })
    }
}
