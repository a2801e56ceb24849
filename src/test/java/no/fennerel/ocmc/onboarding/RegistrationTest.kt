/*
 * Walks the sign-up branch of onboarding screen by screen for several kinds of number: a newly
 * ordered number paid for through NewPaymentActivity, a number ported from another operator on a
 * chosen day, a start package with its SIM number, and numbers whose porting is already under way.
 * Each test types into inputs, presses the shared proceedButton and waits for the next navigation
 * destination. It then checks the summary subtitle and what StubServer.state recorded. enterPerson
 * and enterName replay the common identity and name screens, and assertFinishedWithoutAccess
 * closes each successful path.
 */
package no.fennerel.ocmc.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import backend.OnboardingEndpoints
import backend.StandInTest
import backend.StubServer
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmc.onboarding.OnboardingScreens.click
import no.fennerel.ocmc.onboarding.OnboardingScreens.error
import no.fennerel.ocmc.onboarding.OnboardingScreens.startedBy
import no.fennerel.ocmc.onboarding.OnboardingScreens.text
import no.fennerel.ocmc.onboarding.OnboardingScreens.type
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitFor
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitForScreen
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.fennerel.ocmc.onboarding.ui.OnboardingResult
import no.fennerel.ocmcpayment.NewPaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegistrationTest : StandInTest() {

    @Test
    fun aNewNumberIsOrderedAndHandedToPayment() {
        val activity = startedBy(R.id.signUpButton)

        click(activity, R.id.requestNewPhoneNumberOverlay)
        waitForScreen(activity, R.id.new_phone_number_screen_destination)
        // The picker is filled after the free numbers load, so displayedValues being non-null
        // marks the load as done.
        waitFor("the free numbers") { activity.findViewById<NumberPicker>(R.id.phoneNumberPicker).displayedValues != null }
        assertEquals(listOf("41234567", "41234568", "41234569"),
            activity.findViewById<NumberPicker>(R.id.phoneNumberPicker).displayedValues.toList())
        // No value is set, so the number the picker starts on is the one ordered; the verification
        // screen and the order show this is the second entry, 41234568.
        click(activity, R.id.proceedButton)
        enterPerson(activity)
        waitForScreen(activity, R.id.promoScreen)
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.input_verification_screen_destination)
        // The chosen number is shown grouped in pairs, so 41234568 appears as 41 23 45 68.
        assertEquals("41 23 45 68", text(activity, R.id.phoneNumberInput))

        click(activity, R.id.proceedButton)
        // Here, confirming starts NewPaymentActivity for result instead of moving to another
        // destination, and the order below is already recorded before any payment result arrives.
        waitFor("the payment page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NewPaymentActivity::class.java.name, payment.intent.component!!.className)
        val order = OnboardingEndpoints.orders(StubServer.state).single()
        assertEquals(listOf("41234568", "NEW", "49", "15078510150"), listOf(order["msisdn"], order["type"], order["fee"], order["ssn"]))

        // the payment page reports the order paid
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, Intent())
        // receiveResult delivers RESULT_OK to the activity's result handling, which must move on
        // to the pending summary screen.
        waitForScreen(activity, R.id.porting_pending_screen_destination)
        assertEquals(activity.getString(R.string.newnumber_summary_subtitle), text(activity, R.id.subTitle))
        assertFinishedWithoutAccess(activity)
    }

    @Test
    fun aNumberFromAnotherOperatorIsPortedOnTheChosenDay() {
        val activity = startedBy(R.id.signUpButton)

        // The order later records this input as 48000002, so the leading +47 and the spaces are
        // dropped before it is used.
        type(activity, R.id.phoneNumberInput, "+47 480 00 002")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.national_identity_number_screen_destination)
        // an empty national id is refused on its screen
        assertFalse(activity.findViewById<TextView>(R.id.proceedButton).isEnabled)
        // The proceed button is disabled, but the keyboard's next key still runs validation on the
        // empty field; the error appears and the destination stays the same.
        activity.findViewById<TextView>(R.id.nationalIdNumberInput).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(activity.getString(R.string.validation_ssn_invalid), error(activity))
        assertEquals(R.id.national_identity_number_screen_destination, OnboardingScreens.destination(activity))

        type(activity, R.id.nationalIdNumberInput, "15078510150")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.activation_date_screen_destination)
        val picker = activity.findViewById<NumberPicker>(R.id.activationNumberPicker)
        // Reading displayedValues[1] after setting the value makes the later asserts compare the
        // same text the picker shows, whatever day that is.
        picker.value = 1
        val day = picker.displayedValues[1]
        click(activity, R.id.proceedButton)
        enterName(activity)
        waitForScreen(activity, R.id.promoScreen)
        // Only this path enters a promo code, and it must travel into the order as promoCode.
        type(activity, R.id.inputEditText, "SOMMER20")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.input_verification_screen_destination)
        assertEquals(day, text(activity, R.id.portingDateInput))

        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.porting_pending_screen_destination)
        assertEquals(activity.getString(R.string.porting_summary_subtitle, day), text(activity, R.id.subTitle))
        val order = OnboardingEndpoints.orders(StubServer.state).single()
        // portDate must hold exactly the picker's display text for the chosen day.
        assertEquals(listOf("48000002", "PORTING", day, "SOMMER20", "PLACED"),
            listOf(order["msisdn"], order["type"], order["portDate"], order["promoCode"], order["status"]))
        assertFinishedWithoutAccess(activity)
    }

    @Test
    fun aStartPackageIsActivatedInPolish() {
        val activity = startedBy(R.id.signUpButton)

        type(activity, R.id.phoneNumberInput, "45700001")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.national_identity_number_screen_destination)
        type(activity, R.id.nationalIdNumberInput, "15078510231")
        click(activity, R.id.proceedButton)
        // The screen that follows the identity number depends on the number; this one leads to the
        // SIM screen, not to the activation date.
        waitForScreen(activity, R.id.sim_number_screen_destination)
        type(activity, R.id.simNumberInput, "8947000000000000001")
        // A 19-digit SIM number keeps proceed disabled; the 20-digit one typed next is accepted.
        assertFalse(activity.findViewById<TextView>(R.id.proceedButton).isEnabled)
        type(activity, R.id.simNumberInput, "89470000000000000011")
        click(activity, R.id.proceedButton)
        enterName(activity)
        waitForScreen(activity, R.id.language_screen_destination)
        // Position 2 in the selector is Polish, as both the verification screen and the PL
        // langCode in the registration show.
        activity.findViewById<Spinner>(R.id.languageSelector).setSelection(2)
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.promoScreen)
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.input_verification_screen_destination)
        assertEquals(activity.getString(R.string.polish), text(activity, R.id.languageInput))

        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.porting_pending_screen_destination)
        assertEquals(activity.getString(R.string.activatesim_summary_subtitle), text(activity, R.id.subTitle))
        val registration = OnboardingEndpoints.registrations(StubServer.state).single()
        assertEquals(listOf("45700001", "89470000000000000011", "PL", "15078510231"),
            listOf(registration["msisdn"], registration["icc"], registration["langCode"], registration["ssn"]))
        assertFinishedWithoutAccess(activity)
    }

    @Test
    fun aNumberAlreadyBeingPortedIsToldTheDayItMoves() {
        val activity = startedBy(R.id.signUpButton)

        type(activity, R.id.phoneNumberInput, "45800001")
        click(activity, R.id.proceedButton)
        // For this number the flow goes straight from the number screen to the pending summary,
        // skipping every other input.
        waitForScreen(activity, R.id.porting_pending_screen_destination)
        // The expected day goes through the same DateHelper parsing and formatting the app uses,
        // so the subtitle matches regardless of the date format.
        val day = DateHelper.formattedDateString(DateHelper.dateFromDateStringWithTime("20.01.2027"))
        assertEquals(activity.getString(R.string.porting_summary_subtitle, day), text(activity, R.id.subTitle))
        assertFinishedWithoutAccess(activity)
    }

    @Test
    fun aNumberBeingPortedOnAnUnknownDayStopsTheSpinner() {
        // This replaces the state's entry for 45800002 with one whose ACTIVATION is null. The app
        // must then show the generic error rather than a summary with no day.
        @Suppress("UNCHECKED_CAST")
        (StubServer.state.section("onboarding")["numbers"] as MutableMap<String, Any?>)["45800002"] =
            mapOf("ON_ORDER" to "1", "ORDER_ERROR" to "0", "ACTIVATION" to null)
        val activity = startedBy(R.id.signUpButton)

        type(activity, R.id.phoneNumberInput, "45800002")
        click(activity, R.id.proceedButton)
        waitFor("the error") { error(activity) != null }
        assertEquals(activity.getString(R.string.error_unspecified_error_message), error(activity))
        // The loading view must also be hidden, not only the error shown, so the spinner does not
        // keep running after the failure.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingView).visibility)
    }

    /**
     * Used by the new-number path, which, unlike the porting path, goes from the identity number
     * straight to the name screens.
     */
    private fun enterPerson(activity: MainActivity) {
        waitForScreen(activity, R.id.national_identity_number_screen_destination)
        type(activity, R.id.nationalIdNumberInput, "15078510150")
        click(activity, R.id.proceedButton)
        enterName(activity)
    }

    /**
     * Each destination is awaited before typing, because the input ids belong to the screen
     * currently shown.
     */
    private fun enterName(activity: MainActivity) {
        waitForScreen(activity, R.id.first_name_screen_destination)
        type(activity, R.id.firstNameInput, "Ingrid")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.last_name_screen_destination)
        type(activity, R.id.lastNameInput, "Lie")
        click(activity, R.id.proceedButton)
        waitForScreen(activity, R.id.email_screen_destination)
        type(activity, R.id.emailInput, "ingrid@example.org")
        click(activity, R.id.proceedButton)
    }

    /** The welcome screen's button ends onboarding; the user signs in once the number is active. */
    private fun assertFinishedWithoutAccess(activity: MainActivity) {
        // Requires canUseApp to be false, so the host is not told the user may enter the app yet.
        click(activity, R.id.proceedButton)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableExtra<OnboardingResult>(IntentResult.ONBOARDING_RESULT)!!
        assertFalse(result.canUseApp)
    }
}
