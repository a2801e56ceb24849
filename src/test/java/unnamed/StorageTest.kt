/*
 * Checks that Storage saves and reads back user info and usages in the ObjectBox store the
 * application built, and that saving a list of usages replaces the earlier ones.
 */
package unnamed

import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Usage
import no.fennerel.ocmc.mycall.models.UserInfo
import no.mellalin.mxlib.assumeObjectBox
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Before
    fun openStore() {
        // Skips the test where ObjectBox cannot run.
        assumeObjectBox()
        // MyCallApplication has built the store
    }

    @Test
    fun storesAndReadsBackUserInfoAndUsage() {
        assertEquals("", Storage.userId)
        Storage.save(UserInfo(subscriberId = "S1", firstName = "Kari", cellPhone = "4790000001"))
        Storage.save(listOf(usage("DATA", 1024.0), usage("MINUTES", 60.0)))

        assertEquals("Kari", Storage.userInfo.firstName)
        // The user id follows the saved cell phone number.
        assertEquals("4790000001", Storage.userId)
        assertEquals(listOf("DATA" to 1024.0, "MINUTES" to 60.0),
            Storage.getAll<Usage>().map { it.counterType to it.amountRemaining })

        // saving a list replaces what was there
        Storage.save(listOf(usage("BALANCE", 50.0)))
        assertEquals(listOf("BALANCE"), Storage.getAll<Usage>().map { it.counterType })
        // Closes the shared store at the end of the test.
        ObjectBox.boxStore.close()
    }

    private fun usage(type: String, remaining: Double) = Usage().apply {
        counterType = type
        amountRemaining = remaining
    }
}
