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

        /** Runs [block]; gives what crashed on the main thread meanwhile, which on a phone closes the app. */
        fun crashesWhile(block: () -> Unit): List<Throwable> {
            val main = Thread.currentThread()
            val handler = main.uncaughtExceptionHandler
            val crashes = mutableListOf<Throwable>()
            main.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
            try {
                block()
            } finally {
                main.uncaughtExceptionHandler = handler
            }
            return crashes
        }
    }

    @Before
    fun freshState() {
        StubServer.reset()
        NetworkStorage.clearAll()
    }
}
