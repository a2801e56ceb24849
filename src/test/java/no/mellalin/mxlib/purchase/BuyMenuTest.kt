/*
 * Signs in, opens the dashboard's buy menu and taps each entry in turn, checking which screen each
 * one starts and with which extras.
 */
package no.mellalin.mxlib.purchase

import android.content.Intent
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardHost
import no.mellalin.mxlib.landselector.LandSelectorActivity
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.profile.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BuyMenuTest : DashboardHost() {

    @Test
    fun theBuyMenusEntriesOpenTheirScreens() {
        signIn()
        val dashboard = dashboard()
        val menu = buyMenu(dashboard)
        // Waits until the loading error is hidden or the data entry is shown, so the entries are
        // there to tap.
        waitUntil { !menu.findViewById<android.view.View>(R.id.loadingErrorView).isShown || menu.texts().contains(menu.getString(R.string.title_data)) }

        // Taps an entry and takes the intent it started; taking it removes it from the queue, so
        // each call sees only its own.
        fun opened(entry: String): Intent {
            menu.click(entry)
            return shadowOf(menu).nextStartedActivity
        }
        assertEquals(listOf(ProductSelectionActivity::class.java.name to "DATA", ProductSelectionActivity::class.java.name to "NORWAY"),
            listOf(R.string.title_data, R.string.norway_product_selection).map { opened(menu.getString(it)) }.map { it.component?.className to it.getStringExtra("type") })
        assertEquals(LandSelectorActivity::class.java.name, opened(menu.getString(R.string.purchase_abroad)).component?.className)
        assertEquals(listOf("refillBalance", "voucher"),
            listOf(R.string.fill_balance_title, R.string.details_activate_voucher).map { opened(menu.getString(it)) }
                .onEach { assertEquals(ContainerActivity::class.java.name, it.component?.className) }.map { it.getStringExtra("destinationFragment") })
        // the promo code is entered on the onboarding's promo screen, which answers the menu
        menu.click(menu.getString(R.string.purchase_promo))
        // The promo entry starts the onboarding flow for a result, so it is read from the
        // for-result queue, and isPromo must be true.
        val promo = shadowOf(menu).nextStartedActivityForResult.intent
        assertEquals(MainActivity::class.java.name to true, promo.component?.className to promo.getBooleanExtra("isPromo", false))
    }
}
