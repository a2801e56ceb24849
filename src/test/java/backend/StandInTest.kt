package backend

import android.os.Looper
import java.time.Duration
import no.fennerel.ocmc.network.storage.NetworkStorage
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

        /** Runs the main looper (and its clock) for two seconds, while replies still on their way from the stand-in come in. */
        fun repliesArrive() {
            val end = System.currentTimeMillis() + 2_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }
    }

    @Before
    fun freshState() {
        StubServer.reset()
        NetworkStorage.clearAll()
    }
}
