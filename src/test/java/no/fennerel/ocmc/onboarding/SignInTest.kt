package no.fennerel.ocmc.onboarding

import android.app.Activity
import backend.StandInTest
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.OnboardingScreens.click
import no.fennerel.ocmc.onboarding.OnboardingScreens.error
import no.fennerel.ocmc.onboarding.OnboardingScreens.host
import no.fennerel.ocmc.onboarding.OnboardingScreens.startedFrom
import no.fennerel.ocmc.onboarding.OnboardingScreens.text
import no.fennerel.ocmc.onboarding.OnboardingScreens.type
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitFor
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitForScreen
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.fennerel.ocmc.onboarding.ui.Onboarding
import no.fennerel.ocmc.onboarding.ui.OnboardingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInTest : StandInTest() {

    @Test
    fun aCustomerSignsInWithTheRightPassword() {
        val activity = passwordScreenFor("40000001")
        type(activity, R.id.passwordInput, "sommer2024")
        click(activity, R.id.proceedButton)

        waitFor("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableExtra<OnboardingResult>(IntentResult.ONBOARDING_RESULT)!!
        assertTrue(result.canUseApp)
        assertEquals("40000001", result.credentials!!.username)
        assertEquals(result.token!!.accessToken, NetworkStorage.getToken()!!.accessToken)
    }

    @Test
    fun aWrongPasswordIsShownUnderTheField() {
        val activity = passwordScreenFor("40000001")
        type(activity, R.id.passwordInput, "vinter2024")
        click(activity, R.id.proceedButton)

        waitFor("the error") { error(activity) != null }
        assertEquals(activity.getString(R.string.error_login), error(activity))
        assertFalse(activity.isFinishing)
    }

    private fun passwordScreenFor(number: String): MainActivity {
        val host = host()
        Onboarding.startLoginFor(host, number)
        val activity = startedFrom(host)
        waitForScreen(activity, R.id.sign_in_method_screen_destination)
        assertEquals(number, text(activity, R.id.phoneNumberInput))
        click(activity, R.id.signInWithPasswordButton)
        waitForScreen(activity, R.id.sign_in_with_password_screen_destination)
        return activity
    }
}
