package no.mellalin.mxlib.productselection

import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardHost
import no.mellalin.mxlib.purchase.PurchaseActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductSelectionTest : DashboardHost() {

    @Test
    fun aDataPackagePickedWithItsDurationGoesIntoTheCart() {
        signIn()
        val dashboard = dashboard()
        dashboard.click(dashboard.getString(R.string.get_what_you_need))
        val menu = started(dashboard, PurchaseActivity::class.java)
        menu.click(menu.getString(R.string.title_data))
        val selection = started(menu, ProductSelectionActivity::class.java)
        waitFor(selection, "10 GB")
        assertTrue(selection.texts().toString(), selection.texts().containsAll(listOf("Ekstra data", "5 GB", "10 GB")))

        // 10 GB for 30 days, on campaign: 199 instead of 249
        addToCart(selection, "10 GB", "30")
        assertTrue(dashboard.texts().toString(), dashboard.texts().containsAll(listOf("1 produkt", "Data", "10", "GB", "30 dager", "199,-", "20% rabatt")))
    }
}
