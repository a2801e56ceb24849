/*
 * Pays for a cart holding one data product by balance, starting from the dashboard. It then checks
 * that the dashboard counter, the emptied cart sheet and the backend's subscriber balance and
 * usage all show the purchase.
 */
package no.mellalin.mxlib.dashboard

import android.os.Looper
import backend.StubServer
import backend.UsageEndpoints
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import no.mellalin.mxlib.R
import no.mellalin.mxlib.cart.CartView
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
        addToCart(selection(dashboard, R.string.title_data), "5 GB", "7")

        // Next on the cart starts the payment screen for a result; payOnPaymentScreen drives that
        // screen and hands its result back to the dashboard.
        dashboard.click(dashboard.getString(R.string.cart_next))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        payOnPaymentScreen(dashboard, "Saldo")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the data counter has the 5 GB bought (6.5 + 5), and the emptied cart hides
        waitFor(dashboard, "11,5")
        assertTrue(ShoppingCartService().getShoppingCartProducts.isEmpty())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(dashboard.findViewById<CartView>(R.id.cartView)).state)
        // the backend took the price from the balance, and its usage has the 5 GB as well
        val subscriber = StubServer.state.subscriber("40000001")!!
        // The balance after the price is taken, stored as a two-decimal string.
        assertEquals("71.00", subscriber.data["balance"])
        // The GPRS counters keep their order: the two already present (4.5 and 2) come first, then
        // the 5 bought here.
        assertEquals(listOf("4.5", "2", "5"), UsageEndpoints.usage(StubServer.state, subscriber)
            .filter { it["COUNTERCATEGORY"] == "GPRS" }.map { it["AMOUNTREMAINING"] })
    }
}
