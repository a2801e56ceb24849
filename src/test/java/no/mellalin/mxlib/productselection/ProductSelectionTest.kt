package no.mellalin.mxlib.productselection

import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardHost
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductSelectionTest : DashboardHost() {

    @Test
    fun aDataPackagePickedWithItsDurationGoesIntoTheCart() {
        signIn()
        val dashboard = dashboard()
        val selection = selection(dashboard, R.string.title_data)
        waitFor(selection, "10 GB")
        assertTrue(selection.texts().toString(), selection.texts().containsAll(listOf("Ekstra data", "5 GB", "10 GB")))

        // 10 GB for 30 days, on campaign: 199 instead of 249
        addToCart(selection, "10 GB", "30")
        assertTrue(dashboard.texts().toString(), dashboard.texts().containsAll(listOf("1 produkt", "Data", "10", "GB", "30 dager", "199,-", "20% rabatt")))
    }
}
