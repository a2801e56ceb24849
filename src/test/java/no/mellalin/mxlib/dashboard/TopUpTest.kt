package no.mellalin.mxlib.dashboard

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.CardTerminal
import backend.StubServer
import java.time.Duration
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Usage
import no.mellalin.mxlib.R
import no.mellalin.mxlib.ShoppingCart
import no.mellalin.mxlib.details.BalanceDetailsActivity
import no.mellalin.mxlib.profile.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TopUpTest : DashboardHost() {

    /** Signs in and opens the top-up from the dashboard's balance details; gives the three screens once the amounts show. */
    private fun topUpFromTheBalance(): Triple<DashboardActivity, BalanceDetailsActivity, ContainerActivity> {
        signIn()
        val dashboard = dashboard()
        dashboard.click("150,00")
        val details = started(dashboard, BalanceDetailsActivity::class.java)
        details.findViewById<Button>(R.id.topUpButton).performClick()
        val topUp = started(details, ContainerActivity::class.java)
        behind(dashboard, details)
        waitFor(topUp, "100,-")
        return Triple(dashboard, details, topUp)
    }

    @Test
    fun aTopUpPaidByCardIsStoredAndShown() {
        // the card terminal approves: the top-up is paid with the saved card
        CardTerminal.approve()
        val (dashboard, details, topUp) = topUpFromTheBalance()
        topUp.click("100,-")
        topUp.click(topUp.getString(R.string.top_up_buy))

        payOnPaymentScreen(topUp, "**** 5678")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(topUp.isFinishing)
        assertEquals(250.0, ObjectBox.boxStore.boxFor(Usage::class.java).all.filter { it.counterName == "SALDO" }.sumOf { it.amountRemaining }, 0.001)
        // the 100 kr on the balance of 150, on the details and on the dashboard (the object store
        // hands a resumed screen its rows from its own thread, so each shows them a moment later)
        back(details)
        waitFor(details, "250,00")
        back(dashboard)
        waitFor(dashboard, "250,00")
        assertEquals("250.00", StubServer.state.subscriber("40000001")!!.data["balance"])
    }

    @Test
    fun theChosenAmountStaysChosenWhenTheListScrolls() {
        // twenty more amounts, 600 to 2500 kr: the list scrolls
        copiesInTheCatalogue("401", 6..25) { n ->
            put("PRODUCT_ID", "4$n")
            put("CURRENT_PRICE", n * 100)
            put("USER_PRICE", n * 100)
            put("PRODUCT_COMPONENTS", listOf(mapOf("COUNTER_TYPE" to "BALANCE", "COUNTER_AMOUNT" to n * 100)))
        }
        val (_, _, topUp) = topUpFromTheBalance()
        val list = topUp.findViewById<RecyclerView>(R.id.top_up_products)
        fun checked() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<RadioButton>(R.id.product_selector).isChecked }
            .map { it.findViewById<TextView>(R.id.product_price).text.toString() }

        // 200 by its radio, then 100 by its row
        generateSequence(list.withText("200,-")) { it.parent as? View }.first { it.parent === list }
            .findViewById<View>(R.id.product_selector).performClick()
        topUp.click("100,-")
        assertEquals(listOf("100,-"), checked())

        // down to the last amount and back up, a row at a time: no other amount shows as chosen
        val row = list.getChildAt(0).height
        val shown = mutableSetOf<String>()
        repeat(23) { list.scrollBy(0, row); shown += checked() }
        repeat(23) { list.scrollBy(0, -row); shown += checked() }
        assertEquals(setOf("100,-"), shown)
        assertEquals(listOf("100,-"), checked())
        assertEquals(100, ShoppingCart.getInstance().product?.price)
    }
}
