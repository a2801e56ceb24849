package no.mellalin.mxlib.services

import android.os.Looper
import backend.StandInTest
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.util.TokenStoreType
import no.mellalin.mxlib.cart.CartItemViewModel
import no.mellalin.mxlib.dashboard.DashboardViewModel
import no.mellalin.mxlib.models.DataCounter
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.productselection.ProductSelectionViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cart as the product selection and the dashboard's cart sheet fill and read it: adding,
 * editing a product already in the cart, deleting, and a paid cart becoming usage.
 */
class CartTest : StandInTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        assumeTrue("ObjectBox's JVM native library is served for x86_64 Linux only",
            System.getProperty("os.arch") in setOf("amd64", "x86_64"))
        ProductService().invalidateTopupCache()
        ShoppingCartService().resetCart()
        runBlocking { Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.MEMORY) }
    }

    @After
    fun emptyCart() = ShoppingCartService().resetCart()

    /** The product selection screen for [type], once its catalogue has arrived. */
    private fun selection(type: DataType) = ProductSelectionViewModel(app, type).apply {
        fetchTopupProducts()
        waitFor { topupProducts.value != null || errorException.value != null }
        assertEquals(null, errorException.value)
    }

    @Test
    fun twoProductsInTheCartOneEditedAndOneDeleted() {
        // data: 5 GB and 10 GB, each for two durations; the 10 GB for 30 days is on campaign
        selection(DataType.Data()).apply {
            assertEquals(2, topupProducts.value!!.size)
            selectProductAtPosition(1)
            selectDurationAtPosition(0)
            addProductToCart()
        }
        // Norway: one product, picked at once, for 7 or 30 days
        selection(DataType.Norway()).apply {
            assertTrue(hasOnlyOneProduct)
            selectProductAtPositionKeepDurationIndex(0)
            selectDurationAtPosition(0)
            addProductToCart()
        }
        val dashboard = DashboardViewModel(app)
        dashboard.refreshDataIfNecessary()
        assertEquals(listOf("30 dager" to "199,-", "7 dager" to "69,-"), items(dashboard).map { it.daysLeftDisplayString to it.priceDisplayString })
        assertEquals("20% rabatt", items(dashboard)[0].discountDisplayString)
        // only the minutes abroad are left to add
        assertEquals(listOf(DataType.MinutesTo("GENERIC").rawValue), (2 until dashboard.cart.value!!.itemViewModels.size)
            .map { dashboard.getDataTypeFromPosition(it).rawValue })
        assertEquals("268,-", dashboard.cart.value!!.totalAmountDisplayString)

        // tapping the data item opens its selection in edit mode, on what is in the cart
        selection(dashboard.getDataTypeFromPosition(0)).apply {
            assertTrue(isEditing())
            assertEquals(1 to 0, selectedProductIndex to selectedDurationIndex)
            selectDurationAtPosition(1)
            addProductToCart()
        }
        dashboard.refreshDataIfNecessary()
        assertEquals(listOf("90 dager", "7 dager"), items(dashboard).map { it.daysLeftDisplayString })

        // deleting the Norway item in edit mode
        dashboard.startEditing(true)
        dashboard.removeAt(1)
        dashboard.refreshDataIfNecessary()
        assertEquals(listOf("Data"), items(dashboard).map { it.titleDisplayString })
        assertEquals("1 produkt", dashboard.cart.value!!.collapsedTitleDisplayString)
    }

    @Test
    fun aPaidCartBecomesUsageAndTheCartEmpties() {
        selection(DataType.Data()).apply {
            selectProductAtPosition(0)
            selectDurationAtPosition(1)
            addProductToCart()
        }
        val dashboard = DashboardViewModel(app)
        val counters = dashboard.getCounters()
        counters.observeForever { }

        dashboard.persistCartAndClear("order-1")

        waitFor { counters.value?.any { it is DataCounter } == true }
        assertEquals(5.0, counters.value!!.filterIsInstance<DataCounter>().single().amount, 0.001)
        assertTrue(dashboard.isCartEmpty())
        assertFalse(ShoppingCartService().getShoppingCartProducts.isNotEmpty())
    }

    private fun items(dashboard: DashboardViewModel) = dashboard.cart.value!!.itemViewModels.filterIsInstance<CartItemViewModel>()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
