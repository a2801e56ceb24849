package backend

import no.fennerel.ocmc.network.storage.NetworkStorage
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of tests against the stand-in backend. The server is started, and mx.baseURL set to it,
 * before Robolectric creates the Application (which configures the network from Config.baseURL).
 * Each test starts from the seed's data and an empty token store.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            // As on a phone, Retrofit delivers its callbacks on the main thread (it decides by this
            // property, once, when it is first used).
            System.setProperty("java.vm.name", "Dalvik")
            System.setProperty("mx.baseURL", StubServer.start())
        }
    }

    @Before
    fun freshState() {
        StubServer.reset()
        NetworkStorage.clearAll()
    }
}
