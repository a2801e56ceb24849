/*
 * Robolectric tests of the launcher activity, OnboardingActivity, and the screens it hands over
 * to. They cover the first start (splash, then swipeable pages with start, sign-up and login
 * buttons) and a signed-in start that goes straight to the dashboard. They also cover info mode,
 * which shows the pages without the buttons, and the guest path with its sign-up modal. The rest
 * are a full sign-in through the onboarding library's screens, with its result routed back to the
 * launcher, and a promo code from a dynamic link. Results from activities started for a result are
 * passed back with receiveResult, and the launcher then finishes or stays as the outcome requires.
 */
package no.mellalin.mxlib.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.OnboardingScreens
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.fennerel.ocmc.onboarding.ui.OnboardingResult
import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class OnboardingTest : AppStartTest() {

    /**
     * Runs the launcher through setup and makes it visible, then calls look() before returning it.
     * The default intent is a plain start.
     */
    private fun launcher(intent: Intent = Intent(RuntimeEnvironment.getApplication(), OnboardingActivity::class.java)) =
        Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().visible().get().also { look() }

    /**
     * Robolectric's nextStartedActivity takes the intent off the queue, so a second call returns
     * the next one, or null.
     */
    private fun opened(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** The one title view shown, which must also have been laid out with a size. */
    private fun shownTitle(activity: Activity): String =
        listOf(R.id.titleAlternativeTextView, R.id.titleTextView).map { activity.findViewById<TextView>(it) }
            .single { it.visibility == View.VISIBLE }
            .also { assertTrue("the title is laid out", it.width > 0 && it.height > 0) }.text.toString()

    @Test
    fun aFirstStartShowsTheSplashThenTheOnboardingPages() {
        val activity = launcher()
        // Two more passes after the one in launcher() come before the splash is checked as viewed
        // and faded to alpha 0.
        look()
        look()

        assertTrue(AppData(activity).hasViewedSplash())
        assertEquals(0f, activity.findViewById<View>(R.id.splashView).alpha)
        assertEquals(activity.getString(R.string.onboarding_value_proposal), shownTitle(activity))
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count) // the offer page is off in remote config
        assertTrue(listOf(R.id.getStartedButton, R.id.signUpButton, R.id.loginButton).all { activity.findViewById<View>(it).isShown })
        assertFalse(activity.findViewById<View>(R.id.closeButton).isShown)

        // the user swipes to the next page
        pager.beginFakeDrag()
        // Three drags of 30% of the width move 90% in total, well past half a page, so the pager
        // settles on the next page.
        repeat(3) { pager.fakeDragBy(-pager.width * 0.3f) }
        pager.endFakeDrag()
        look()
        assertEquals(activity.getString(R.string.onboarding_header_1), shownTitle(activity))
        assertEquals(activity.getString(R.string.onboarding_body_1), text(activity, R.id.subtitleTextView))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSignedInStartGoesStraightToTheDashboardAndInfoModeStillShowsThePages() {
        signIn()
        // Without visible(), setup() is enough: a signed-in start finishes at once and starts the
        // dashboard.
        val start = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        assertTrue(start.isFinishing)
        assertEquals(DashboardActivity::class.java.name, opened(start))

        // The infoMode extra keeps the activity open with no redirect and hides all three action
        // buttons; only the close button ends it.
        val info = launcher(Intent(start, OnboardingActivity::class.java).putExtra("infoMode", true))
        assertFalse(info.isFinishing)
        assertNull(opened(info))
        assertEquals(info.getString(R.string.onboarding_value_proposal), shownTitle(info))
        assertTrue(listOf(R.id.getStartedButton, R.id.signUpButton, R.id.loginButton).none { info.findViewById<View>(it).isShown })
        click(info, R.id.closeButton)
        assertTrue(info.isFinishing)
    }

    @Test
    fun exploringWithoutAnAccountOpensTheDashboardAsAGuestWhereSigningUpIsOffered() {
        val activity = launcher()
        click(activity, R.id.getStartedButton)
        // "Get started" records exploring mode before finishing and starting the dashboard as a
        // guest.
        waitUntil { activity.isFinishing }
        assertTrue(AppData(activity).isExploringMixit())
        val dashboardIntent = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, dashboardIntent.component!!.className)

        // the guest taps the profile button and gets the sign-up modal, which starts registration
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, dashboardIntent).setup().visible().get()
        look()
        click(dashboard, R.id.profileButton)
        val modal = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(dashboard.getString(R.string.open_app_modal_title_alt),
            modal.findViewById<TextView>(R.id.titleTextView).text.toString())
        click(modal.findViewById<View>(R.id.signUpButton))
        assertFalse(modal.isShowing)
        // Registration is started for a result with request code 1.
        val registration = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, registration.intent.component!!.className)
        assertEquals(1, registration.requestCode)

        // the next start skips onboarding
        assertTrue(Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun signingInFromTheLauncherStoresTheAccountAndOpensTheDashboard() {
        val activity = launcher()
        click(activity, R.id.loginButton)
        // Peeking leaves the started intent queued, and its intent is needed later to route the
        // sign-in result back.
        val started = shadowOf(activity).peekNextStartedActivityForResult()
        val signIn = OnboardingScreens.startedFrom(activity)
        OnboardingScreens.waitForScreen(signIn, R.id.sign_in_method_screen_destination)
        OnboardingScreens.type(signIn, R.id.phoneNumberInput, "40000001")
        OnboardingScreens.click(signIn, R.id.signInWithPasswordButton)
        OnboardingScreens.waitForScreen(signIn, R.id.sign_in_with_password_screen_destination)
        OnboardingScreens.type(signIn, R.id.passwordInput, "sommer2024")
        OnboardingScreens.click(signIn, R.id.proceedButton)
        waitUntil { signIn.isFinishing }

        // the library's result comes back to the launcher
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        assertTrue(activity.isFinishing)
        assertEquals(DashboardActivity::class.java.name, opened(activity))
        assertEquals("40000001", AppData(activity).cellPhone())
        // One sign-in stores the number in three places: the app data, the stored credentials and
        // a user token.
        assertEquals("40000001", NetworkStorage.getCredentials()!!.userId)
        assertTrue(NetworkStorage.getToken()!!.isUserToken())
    }

    @Test
    fun aPromoCodeFromALinkGoesWithTheRegistrationAndIsDroppedWhenItEndsWithoutAccess() {
        // the app is opened from a link carrying a promo code (as the dynamic-links service hands it over)
        val link = "https://mxapp.example/?promo=SOMMER50"
        val intent = Intent(RuntimeEnvironment.getApplication(), OnboardingActivity::class.java)
        // The link is parcelled into the intent under the extra key the dynamic-links library
        // reads, as a real link opening would deliver it.
        SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData(link, link, 0, 0L, Bundle(), null), intent,
            "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        val activity = launcher(intent)
        val modal = ShadowAlertDialog.getLatestAlertDialog()
        // The launcher reacts to the promo link with a dialog; OK dismisses it.
        assertEquals(activity.getString(R.string.promo_deeplink_title), modal.findViewById<TextView>(R.id.titleTextView).text.toString())
        click(modal.findViewById<View>(R.id.okButton))

        click(activity, R.id.signUpButton)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        // Sign-up carries the code from the link in the "promoCode" extra.
        assertEquals("SOMMER50", started.intent.getStringExtra("promoCode"))

        // registration ends without access to the app yet (as a number still being ported does)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(IntentResult.ONBOARDING_RESULT, OnboardingResult(null, null, false)))
        // A result without access (its last flag false) drops the stored promo code, and the
        // launcher stays open.
        assertNull(PromoStorage.getPromoCode())
        assertFalse(activity.isFinishing)
    }
}
