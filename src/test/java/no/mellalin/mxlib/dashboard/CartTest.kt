package no.mellalin.mxlib.dashboard

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import no.mellalin.mxlib.R
import no.mellalin.mxlib.cart.CartView
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.services.ShoppingCartService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartTest : DashboardHost() {

    private fun DashboardActivity.cart() = findViewById<CartView>(R.id.cartView)

    /** Signs in and puts 10 GB for 30 days in the cart, then, from the cart, minutes in Norway (one product, its durations shown at once) for 7. */
    private fun withDataAndNorwayInTheCart(): DashboardActivity {
        signIn()
        val dashboard = dashboard()
        addToCart(selection(dashboard, R.string.title_data), "10 GB", "30")
        dashboard.click(dashboard.getString(R.string.shopping_cart_add_other))
        addToCart(started(dashboard, ProductSelectionActivity::class.java), null, "7")
        return dashboard
    }

    /** Turns on the cart's edit mode; gives the Norway item's delete button. */
    private fun DashboardActivity.norwayDeleteButton(): View {
        click(getString(R.string.shopping_cart_edit))
        val norway = getString(R.string.norway_product_selection)
        val row = generateSequence(cart().withText(norway)) { it.parent as? View }.first { it.parent is RecyclerView }
        return row.findViewById<View>(R.id.deleteButton)
    }

    @Test
    fun twoProductsInTheCartOneEditedAndOneDeleted() {
        val dashboard = withDataAndNorwayInTheCart()
        assertTrue(dashboard.cart().texts().toString(), dashboard.cart().texts().containsAll(listOf("2 produkter", "30 dager", "199,-", "7 dager", "69,-", "268,-")))

        // the data item opens its selection on what is in the cart; another duration replaces it
        dashboard.cart().click("Data")
        val edit = started(dashboard, ProductSelectionActivity::class.java)
        waitFor(edit, edit.getString(R.string.add_to_cart_button_text_editmode))
        edit.click("90")
        edit.click(edit.getString(R.string.add_to_cart_button_text_editmode))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(dashboard.cart().texts().toString(), dashboard.cart().texts().containsAll(listOf("2 produkter", "90 dager", "599,-", "668,-")))

        // deleting the Norway item
        dashboard.norwayDeleteButton().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(dashboard.cart().texts().toString(), dashboard.cart().texts().containsAll(listOf("1 produkt", "599,-")))
        assertEquals(listOf(599), ShoppingCartService().getShoppingCartProducts.map { it.userPrice })
    }

    @Test
    fun aDeleteTappedTwiceQuicklyRemovesOneItem() {
        val dashboard = withDataAndNorwayInTheCart()

        // the Norway item's delete tapped again before its row has gone
        val delete = dashboard.norwayDeleteButton()
        delete.performClick()
        delete.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(dashboard.cart().texts().toString(), dashboard.cart().texts().containsAll(listOf("1 produkt", "199,-")))
        assertEquals(listOf(199), ShoppingCartService().getShoppingCartProducts.map { it.userPrice })
    }

    @Test
    fun anEmptyCartOffersNoNext() {
        signIn()
        val dashboard = dashboard()
        val sheet = BottomSheetBehavior.from(dashboard.cart())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        addToCart(selection(dashboard, R.string.norway_product_selection), null, "7")
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        // the last item deleted, the sheet with its Next goes away
        dashboard.click(dashboard.getString(R.string.shopping_cart_edit))
        dashboard.cart().click(dashboard.getString(R.string.cart_delete))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
    }
}
