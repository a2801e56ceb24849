package no.mellalin.mxlib

import android.os.Looper
import backend.StubServer
import java.time.Duration
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.mellalin.mxlib.services.UserInfoRepository
import no.mellalin.mxlib.utils.Cache
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Base of the start area's tests: the stand-in backend runs and mx.baseURL points at it before the
 * manifest's Application (MyCallApplication) is created. That Application opens the object store,
 * so these tests need it: the application is created only once the machine is known to have it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppStartTest {

    @Before
    fun startApp() {
        assumeTrue("ObjectBox's JVM native library is served for x86_64 Linux only",
            System.getProperty("os.arch") in setOf("amd64", "x86_64"))
        System.setProperty("mx.baseURL", StubServer.start())
        RuntimeEnvironment.getApplication()
        StubServer.reset()
        NetworkStorage.clearAll()
        Cache.clearAll()
        UserInfoRepository.clear()
    }

    @After
    fun closeStore() = ObjectBox.boxStore.close()

    /** Runs the main looper until [done] holds, while network replies come in on other threads. */
    protected fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
