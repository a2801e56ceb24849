/*
 * Covers sign-in within onboarding: password and one-time-code entry, a wrong password, the
 * forgotten-password request, and the conversion screen a signed-in customer reaches.
 * signInMethodFor opens the flow from loginButton and types the number, and passwordScreenFor and
 * conversionFor build on it to reach the secret-entry and conversion screens. Outcomes are read
 * from the finished activity's OnboardingResult, from NetworkStorage, and from the requests and
 * state the StubServer kept.
 */
package no.fennerel.ocmc.onboarding

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.AuthEndpoints
import backend.StubServer
import backend.StandInTest
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.OnboardingScreens.click
import no.fennerel.ocmc.onboarding.OnboardingScreens.crashesLeavingAfter
import no.fennerel.ocmc.onboarding.OnboardingScreens.error
import no.fennerel.ocmc.onboarding.OnboardingScreens.startedBy
import no.fennerel.ocmc.onboarding.OnboardingScreens.look
import no.fennerel.ocmc.onboarding.OnboardingScreens.text
import no.fennerel.ocmc.onboarding.OnboardingScreens.type
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitFor
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitForScreen
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.fennerel.ocmc.onboarding.ui.OnboardingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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
        // The token handed back must be the same one stored for the network layer, so the host and
        // later network calls share one session.
        assertEquals(result.token!!.accessToken, NetworkStorage.getToken()!!.accessToken)
    }

    @Test
    fun aWrongPasswordIsShownUnderTheField() {
        val activity = passwordScreenFor("40000001")
        // This password belongs to another test account, not to 40000001, so the login is refused.
        type(activity, R.id.passwordInput, "vinter2024")
        click(activity, R.id.proceedButton)

        waitFor("the error") { error(activity) != null }
        assertEquals(activity.getString(R.string.error_login), error(activity))
        // The screen stays open so the user can try again.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun forgotPasswordHasANewOneSent() {
        val activity = passwordScreenFor("40000001")
        // Pressing requestNewSMSCodeOverlay on the password screen must raise the forgot-password
        // dialog and send one request.
        click(activity, R.id.requestNewSMSCodeOverlay)

        waitFor("the dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.alert_forgot_password_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Exactly one forgotPassword request must be sent, carrying the number in its cellPhone
        // JSON field.
        assertEquals(listOf("40000001"), StubServer.requests.filter { it.path == "/api/mcuser/forgotPassword" }
            .map { it.json()["cellPhone"] })
    }

    @Test
    fun theKeyboardsNextKeyHasACodeSent() {
        val activity = signInMethodFor("40000002")
        // Pressing next on the keyboard, without choosing a method button, must send a one-time
        // code and open the secret screen titled for it.
        activity.findViewById<TextView>(R.id.phoneNumberInput).onEditorAction(EditorInfo.IME_ACTION_NEXT)

        waitForScreen(activity, R.id.sign_in_with_password_screen_destination)
        assertEquals(activity.getString(R.string.onetimepassword_title), text(activity, R.id.mainTitle))
        // The sent codes are kept by number, and only this number may have one.
        assertEquals(setOf("40000002"), AuthEndpoints.sentCodes(StubServer.state).keys)
    }

    @Test
    fun aPrepaidCustomerSignsInWithAnSmsCodeAndIsConverted() {
        val activity = conversionFor("40000002", R.id.signInWithOtpButton, "25806")

        click(activity, R.id.proceedButton)
        // the product is changed, then the token is checked until its scope has followed
        waitFor("the success dialog") { look(); ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the result") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent.getParcelableExtra<OnboardingResult>(IntentResult.ONBOARDING_RESULT)!!
        assertTrue(result.canUseApp)
        assertEquals("40000002", result.credentials!!.username)
        // The credentials must be persisted in NetworkStorage as well as returned to the host.
        assertEquals("40000002", NetworkStorage.getCredentials()!!.userId)
    }

    @Test
    fun aPostpaidCustomerConfirmsAndIsToldTheChangeIsPending() {
        val activity = conversionFor("40000003", R.id.signInWithPasswordButton, "host2024")

        click(activity, R.id.proceedButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForScreen(activity, R.id.porting_pending_screen_destination)
        assertEquals(activity.getString(R.string.become_mixit_postpaid_summary_subtitle), text(activity, R.id.subTitle))
        // No token is left stored while the product change is pending.
        assertNull(NetworkStorage.getToken())
    }

    @Test
    fun leavingWhileAPrepaidCustomerIsConvertedDoesNotCrash() {
        conversionFor("40000002", R.id.signInWithOtpButton, "25806")

        // Passes only if crashesLeavingAfter reports no throwables when the screen is left after
        // proceed is pressed during the conversion.
        assertEquals(emptyList<Throwable>(), crashesLeavingAfter(R.id.proceedButton))
    }

    private fun signInMethodFor(number: String): MainActivity {
        val activity = startedBy(R.id.loginButton)
        waitForScreen(activity, R.id.sign_in_method_screen_destination)
        type(activity, R.id.phoneNumberInput, number)
        return activity
    }

    /** Signs [number] in by [method] (code or password) with [secret], on to the conversion screen. */
    private fun conversionFor(number: String, method: Int, secret: String): MainActivity {
        val activity = signInMethodFor(number)
        // method is either button id; both lead to the same destination, where passwordInput takes
        // the code or the password.
        click(activity, method)
        waitForScreen(activity, R.id.sign_in_with_password_screen_destination)
        type(activity, R.id.passwordInput, secret)
        click(activity, R.id.proceedButton)
        // For these numbers, both sign-in methods end on the conversion screen.
        waitForScreen(activity, R.id.convert_mycall_postpaid_screen_destination)
        return activity
    }

    private fun passwordScreenFor(number: String): MainActivity {
        val activity = signInMethodFor(number)
        click(activity, R.id.signInWithPasswordButton)
        waitForScreen(activity, R.id.sign_in_with_password_screen_destination)
        return activity
    }
}
