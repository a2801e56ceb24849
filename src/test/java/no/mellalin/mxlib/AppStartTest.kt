package no.mellalin.mxlib

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.ShoppingCartService
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.services.UserInfoRepository
import no.mellalin.mxlib.utils.Cache
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
        // As on a phone, Retrofit delivers its callbacks on the main thread (see backend.StandInTest)
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("mx.baseURL", StubServer.start())
        RuntimeEnvironment.getApplication()
        StubServer.reset()
        NetworkStorage.clearAll()
        Cache.clearAll()
        UserInfoRepository.clear()
        // as when the app process starts: nothing synced or fetched yet, an empty cart
        Cache.lastFetchedRollover = null
        StorageSyncV3.initialSyncComplete = false
        ProductService().invalidateTopupCache()
        ShoppingCartService().resetCart()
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

    /** The seed's first subscriber signs in: a user token and the credentials are stored. */
    protected fun signIn() = runBlocking<Unit> { Network.auth.loginWithPassword("40000001", "sommer2024") }

    /** A user takes a moment on the screen: short timers, animations and replies have run. */
    protected fun look() = waitFor(1_000)

    protected fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    protected fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    protected fun click(view: View) {
        if (!view.isShown) fail("${view.resources.getResourceEntryName(view.id)} is not shown")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
