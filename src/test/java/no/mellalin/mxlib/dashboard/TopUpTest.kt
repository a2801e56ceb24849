package no.mellalin.mxlib.dashboard

import android.os.Looper
import android.widget.Button
import backend.CardTerminal
import backend.StubServer
import java.time.Duration
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Usage
import no.mellalin.mxlib.R
import no.mellalin.mxlib.details.BalanceDetailsActivity
import no.mellalin.mxlib.profile.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TopUpTest : DashboardHost() {

    @Test
    fun aTopUpPaidByCardIsStoredAndShown() {
        // the card terminal approves: the top-up is paid with the saved card
        CardTerminal.approve()
        signIn()
        val dashboard = dashboard()
        dashboard.click("150,00")
        val details = started(dashboard, BalanceDetailsActivity::class.java)
        details.findViewById<Button>(R.id.topUpButton).performClick()
        val topUp = started(details, ContainerActivity::class.java)
        behind(dashboard, details)
        waitFor(topUp, "100,-")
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
}
