/*
 * Tests usage and catalogue rules in UserService and ProductService directly against the local
 * store and StubServer, with no screens involved.
 */
package no.mellalin.mxlib.services

import backend.StandInTest
import backend.StubServer
import java.util.Calendar
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.models.Usage
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.util.TokenStoreType
import no.mellalin.mxlib.models.DataType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import unnamed.Storage
import java.util.Date

/** The usage and catalogue rules the dashboard, the product selection and the cart rest on. */
class UsageAndCatalogueTest : StandInTest() {

    @Before
    fun needsTheStore() {
        // Skips, rather than fails, on other architectures.
        assumeTrue("ObjectBox's JVM native library is served for x86_64 Linux only",
            System.getProperty("os.arch") in setOf("amd64", "x86_64"))
        // Clears cached top-up products so each test fetches its own catalogue.
        ProductService().invalidateTopupCache()
    }

    private fun signIn() = runBlocking {
        Network.auth.loginWithPassword("40000001", "sommer2024", TokenStoreType.MEMORY)
    }

    @Test
    fun aNorwayPurchaseIsStoredAsMinutesSmsAndMms() {
        val norway = ShoppingCartProduct(DataType.Norway(), 201, 1, Date(), "u1", "Name", 10000, 199, 199,
            false, false, 30, true, 0)
        UserService().storeProducts(listOf(norway))

        // A Norway product is stored as three usages, for minutes, SMS and MMS, yet grouped under
        // one MO category.
        assertEquals(listOf("MO", "SMSMO", "MMSMO"), Storage.getAll<Usage>().map { it.counterName })
        assertEquals(listOf("MO"), UserService().usageToGroupedList(Storage.getAll()).map { it.category })
    }

    @Test
    fun theLatestExpiryOfAnUnlimitedUsageCountsByDateNotByText() {
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        // Both dates fall next year. As text "31.01…" sorts after "01.02…", but as dates February
        // 1 is later, and that is what must be returned.
        Storage.save(listOf(unlimitedData("31.01.$year 12:00:00"), unlimitedData("01.02.$year 12:00:00")))

        assertEquals("01.02.$year 12:00:00", UserService().usageExpiresAtForType(DataType.Data()))
    }

    @Test
    fun aFailedCatalogueFetchReachesEveryCallerWaitingForIt() {
        signIn()
        // a catalogue entry without its components cannot be read
        @Suppress("UNCHECKED_CAST")
        val products = StubServer.state.section("catalogue")["products"] as MutableList<MutableMap<String, Any?>>
        // Removing the first product's components makes the catalogue unreadable.
        products[0].remove("PRODUCT_COMPONENTS")

        runBlocking {
            // Two callers fetch at once, and both must see the failure; the message below shows
            // what the second one received.
            val first = async { runCatching { ProductService().getTopupProductsSuspend() } }
            val waiting = async { runCatching { ProductService().getTopupProductsSuspend() } }
            assertTrue(first.await().isFailure)
            assertTrue("the waiting caller got ${waiting.await()}", waiting.await().isFailure)
        }
    }

    private fun unlimitedData(expires: String) = Usage().apply {
        counterCategory = "GPRS"
        counterName = "GPRS"
        unlimited = 1
        amountRemaining = 10000.0
        this.expires = expires
    }
}
