/*
 * Robolectric tests of the counter detail screens that open from the dashboard cards. Tapping the
 * data total opens the data details, which list each package, and tapping the balance amount opens
 * the balance details. A further test opens the balance details before any sync, when the store
 * holds no balance.
 */
package no.mellalin.mxlib.details

import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardHost
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CounterDetailsTest : DashboardHost() {

    @Test
    fun theDataCardOpensItsDetailsAndTheBalanceCardTheBalance() {
        signIn()
        val dashboard = dashboard()

        dashboard.click("6,5")
        val data = started(dashboard, DataDetailsActivity::class.java)
        waitFor(data, data.getString(R.string.top_up_button_text_data))
        // the two packages, each with its expiry
        assertTrue(data.texts().toString(), data.texts().containsAll(listOf("6,5", "2 pakker", "4,5 GB", "20 dager igjen", "2,0 GB", "5 dager igjen")))
        data.click(data.getString(R.string.top_up_button_text_data))
        // The data screen's top-up button passes the counter type in the "type" extra, here
        // "DATA".
        assertEquals("DATA", started(data, ProductSelectionActivity::class.java).intent.getStringExtra("type"))

        dashboard.click("150,00")
        val balance = started(dashboard, BalanceDetailsActivity::class.java)
        waitFor(balance, "150,00")
        assertTrue(balance.texts().toString(), balance.texts().containsAll(listOf("KR igjen", "Fyll på saldo", "Aktiver verdikort")))
    }

    @Test
    fun theBalanceDetailsOpenBeforeTheFirstSync() {
        signIn()
        // nothing synced yet: the store holds no balance
        val balance = launch(BalanceDetailsActivity::class.java)
        look()
        // With no synced balance, only the two action texts are checked, because no amount can
        // show.
        assertTrue(balance.texts().toString(), balance.texts().containsAll(listOf("Fyll på saldo", "Aktiver verdikort")))
    }
}
