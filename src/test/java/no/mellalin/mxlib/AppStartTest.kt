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
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Base of the start area's tests: the stand-in backend runs and mx.baseURL points at it before the
 * manifest's Application (MyCallApplication, created lazily) is created. The start opens the object
 * store, which these tests need.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppStartTest {

    private var started = false

    @Before
    fun startApp() {
        assumeObjectBox()
        started = true
        System.setProperty("mx.baseURL", StubServer.start())
        RuntimeEnvironment.getApplication()
        StubServer.reset()
        NetworkStorage.clearAll()
        Cache.clearAll()
        UserInfoRepository.clear()
    }

    @After
    fun closeStore() {
        if (started) ObjectBox.boxStore.close()
    }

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
