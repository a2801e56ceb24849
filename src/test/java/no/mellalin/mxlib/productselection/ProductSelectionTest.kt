/*
 * Robolectric tests of product selection for data, opened from the dashboard. A package and a
 * duration are picked, then added to the cart. Another test marks the subscriber's data unlimited,
 * so adding more data raises a question first. A third adds copies to the catalogue, so the list
 * scrolls and the tapped package must stay chosen.
 */
package no.mellalin.mxlib.productselection

import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StubServer
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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
        // The dashboard's cart summary shows the campaign price and the rounded discount: (249 −
        // 199) / 249 ≈ 20%.
        assertTrue(dashboard.texts().toString(), dashboard.texts().containsAll(listOf("1 produkt", "Data", "10", "GB", "30 dager", "199,-", "20% rabatt")))
    }

    @Test
    fun theBuyAgainQuestionLeftWithBackLetsTheUserAddAgain() {
        // the user's data is unlimited, so adding more data asks first
        @Suppress("UNCHECKED_CAST")
        val usage = StubServer.state.subscriber("40000001")!!.data["usage"] as List<MutableMap<String, Any?>>
        // The first GPRS counter in the stub's usage data is set to unlimited before sign-in, so
        // the dashboard syncs it that way.
        usage.first { it["COUNTERCATEGORY"] == "GPRS" }["UNLIMITED"] = "1"
        signIn()
        val dashboard = dashboard()
        val selection = selection(dashboard, R.string.title_data)
        waitFor(selection, "10 GB")
        selection.click("10 GB")
        waitFor(selection, "30")
        selection.click("30")
        selection.click(selection.getString(R.string.add_to_cart_button_text))
        // With unlimited data, adding to the cart opens a question dialog instead of adding
        // straight away.
        val question = ShadowDialog.getLatestDialog()
        assertTrue(question.isShowing)

        question.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(question.isShowing)
        // Leaving the question with back must re-enable the add button, so the user can try again.
        assertTrue(selection.findViewById<Button>(R.id.addButton).isEnabled)
    }

    @Test
    fun aTappedPackageStaysChosenWhenTheListScrolls() {
        // twenty more data packages, 11 to 30 GB: the list scrolls
        copiesInTheCatalogue("101", 11..30) { gb ->
            put("PRODUCT_ID", "1$gb")
            // Each copy of product "101" gets the id "1" + GB, so 11 to 30 GB give "111" to "130".
            // The amount is given in MB (GB × 1000), and 720 hours make 30 days.
            put("PRODUCT_COMPONENTS", listOf(
                mapOf("COUNTER_TYPE" to "GPRS", "COUNTER_AMOUNT" to gb * 1000, "UNIT_NAME" to "MB", "IS_UNLIMITED" to "0"),
                mapOf("COUNTER_TYPE" to "DURATION", "COUNTER_AMOUNT" to 720, "UNIT_NAME" to "HOURS", "IS_UNLIMITED" to "0")))
        }
        signIn()
        val dashboard = dashboard()
        val selection = selection(dashboard, R.string.title_data)
        waitFor(selection, "10 GB")
        selection.click("10 GB")

        // down to the last package and back up, a row at a time
        val list = selection.findViewById<RecyclerView>(R.id.productsRecyclerView)
        val row = list.getChildAt(0).height
        // Twenty-two steps of one row height reach the bottom of the list, past the 20 added
        // packages, and the same number leads back up.
        repeat(22) { list.scrollBy(0, row) }
        assertTrue(selection.texts().contains("30 GB"))
        repeat(22) { list.scrollBy(0, -row) }
        // Only the rows now attached are checked, so each recycled row's radio must reflect the
        // real choice.
        val checked = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<RadioButton>(R.id.payment_selector).isChecked }
            .map { it.findViewById<TextView>(R.id.productNameTextView).text.toString() }
        assertEquals(listOf("10 GB"), checked)
    }
}
