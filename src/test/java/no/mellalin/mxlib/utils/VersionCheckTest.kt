/*
 * Checks how the backend's version status drives the launcher and the dashboard. The outcome is
 * either no notice, an update alert, or NewVersionActivity with isMaintenance false or true. Tests
 * change the ANDROID entry in StubServer's appVersion section and start the screen again. Status
 * requests are counted to see when the backend was asked.
 */
package no.mellalin.mxlib.utils

import android.app.Activity
import android.content.Intent
import backend.StubServer
import no.fennerel.ocmc.mycall.appversion.NewVersionActivity
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import no.mellalin.mxlib.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The backend's status for this version (59) decides what the launcher and the dashboard show. */
class VersionCheckTest : AppStartTest() {

    /**
     * Read afresh on each access, and writes go straight into the state the backend answers from.
     */
    @Suppress("UNCHECKED_CAST")
    private val android get() = StubServer.state.section("appVersion")["ANDROID"] as MutableMap<String, Any?>

    private fun <T : Activity> started(screen: Class<T>): T {
        // Clearing the cache makes every start ask the backend again, which the count of four
        // below relies on.
        Cache.clearAll()
        ShadowAlertDialog.reset()
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Returns only after a version status has been fetched.
        waitUntil { Cache.lastFetchedVersion != null }
        return activity
    }

    private fun blockScreen(activity: Activity): Intent {
        // Takes the next started activity and requires it to be the blocking screen.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewVersionActivity::class.java.name, next.component!!.className)
        return next
    }

    private fun statusRequests() = StubServer.requests.count { it.path == "/api/system/app/version/status" }

    @Test
    fun theLauncherShowsNothingASuggestionOrTheBlockingScreenForEachStatus() {
        // 0: this version is the latest
        var launcher = started(OnboardingActivity::class.java)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(launcher).nextStartedActivity)

        // 1: a newer one is out
        android["latest"] = 60.0
        launcher = started(OnboardingActivity::class.java)
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(launcher.getString(R.string.new_android_version_message_alert), alert.message.toString())
        assertNull(shadowOf(launcher).nextStartedActivity)

        // 2: this one may no longer be used
        android["minimum"] = 60.0
        assertEquals(false, blockScreen(started(OnboardingActivity::class.java)).extras!!.getBoolean("isMaintenance"))

        // 3: maintenance
        android["maintenance"] = true
        assertEquals(true, blockScreen(started(OnboardingActivity::class.java)).extras!!.getBoolean("isMaintenance"))
        assertEquals(4, statusRequests())
    }

    @Test
    fun theDashboardChecksOnResumeButAsksAgainOnlyAfterTwoMinutes() {
        signIn()
        android["maintenance"] = true
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        waitUntil { Cache.lastFetchedVersion != null }
        assertEquals(true, blockScreen(controller.get()).extras!!.getBoolean("isMaintenance"))

        // back from the background within two minutes: the backend is not asked again
        controller.pause().stop().restart().start().resume()
        look()
        // Still one request because the resume came within two minutes, so no second blocking
        // screen is started.
        assertEquals(1, statusRequests())
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
