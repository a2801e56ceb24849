package no.fennerel.ocmc.onboarding

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import backend.StandInTest
import backend.StubServer
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.mellalin.mxlib.onboarding.OnboardingActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives the onboarding screens the way a user does, waiting for the stand-in backend's replies. */
object OnboardingScreens {

    /** The app's launcher after its splash, where a user signs up or logs in. */
    fun host(): Activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().also { repeat(4) { look() } }

    /** The onboarding the launcher's [button] (sign up or log in) opens, as the user sees it. */
    fun startedBy(button: Int): MainActivity {
        val host = host()
        click(host, button)
        return startedFrom(host)
    }

    /** The controller of the MainActivity started last, which closes it as Android does. */
    private lateinit var started: ActivityController<MainActivity>

    /** The MainActivity the host started through Onboarding, after the user has looked at it for a second. */
    fun startedFrom(host: Activity): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
            .also { started = it }.get().also { look() }

    /**
     * Taps [id] on the onboarding started last, and the user leaves it while the stand-in still
     * holds its answer; gives what crashed on the main thread once the answer has come.
     */
    fun crashesLeavingAfter(id: Int): List<Throwable> = StandInTest.crashesWhile {
        synchronized(StubServer.state) {
            click(started.get(), id)
            started.pause().stop().destroy()
        }
        StandInTest.repliesArrive()
    }

    /** A user takes a moment on each screen, so the screens' short timers have run before the next tap. */
    fun look() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Idles the main looper until [done] holds; backend replies arrive on other threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    fun destination(activity: FragmentActivity): Int =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .navController.currentDestination!!.id

    fun waitForScreen(activity: FragmentActivity, id: Int) {
        val name = { screen: Int -> activity.resources.getResourceEntryName(screen) }
        try {
            waitFor(name(id)) { destination(activity) == id }
        } catch (e: AssertionError) {
            fail("Waited for ${name(id)} on ${name(destination(activity))}, error: ${error(activity)}")
        }
        look()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        if (!view.isEnabled) fail("${activity.resources.getResourceEntryName(id)} is disabled")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun error(activity: Activity): String? =
        activity.findViewById<TextInputLayout>(R.id.mainInputLayout)?.error?.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
