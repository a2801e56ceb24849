/*
 * Drives the promo-code entry of onboarding as an embedding app would. redeem starts the flow
 * through Onboarding.startPromoFor on a host activity, checks that the code arrives prefilled in
 * the input, clears earlier alert dialogs and presses proceed. A valid code must finish the
 * activity with RESULT_OK, a PromoResponse extra and one tracker event. A used or unknown code
 * must raise an alert while the screen stays open. Every test first signs in through Network.auth.
 */
package no.fennerel.ocmc.onboarding

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import backend.StandInTest
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.onboarding.OnboardingScreens.click
import no.fennerel.ocmc.onboarding.OnboardingScreens.host
import no.fennerel.ocmc.onboarding.OnboardingScreens.startedFrom
import no.fennerel.ocmc.onboarding.OnboardingScreens.waitFor
import no.fennerel.ocmc.onboarding.orderflow.PromoResponse
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.fennerel.ocmc.onboarding.ui.Onboarding
import no.fennerel.ocmc.onboarding.ui.Tracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PromoCodeTest : StandInTest() {

    /**
     * Collects every key/value pair reported by the Tracker that redeem passes in. The list is
     * shared by all redeem calls in one test, so the valid-code test expects exactly one entry.
     */
    private val tracked = mutableListOf<Pair<String, String>>()

    @Before
    fun signIn() = runBlocking<Unit> {
        Network.auth.loginWithPassword("40000002", "vinter2024")
    }

    @Test
    fun aValidCodeIsRedeemedAndHandedBack() {
        val activity = redeem("SOMMER20")

        waitFor("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val response = shadowOf(activity).resultIntent.getParcelableExtra<PromoResponse>(IntentResult.PROMO_RESULT)!!
        assertEquals(listOf("0", "192", "20 GB ekstra"), listOf(response.status, response.offerId, response.offerName))
        assertEquals(listOf("promoCode" to "SOMMER20"), tracked)
    }

    @Test
    fun aUsedOrUnknownCodeIsExplained() {
        val used = redeem("VAAR50")
        assertEquals(used.getString(R.string.error_promo_already_used), alertMessage())
        assertFalse(used.isFinishing)

        val unknown = redeem("UKJENT1")
        assertEquals(unknown.getString(R.string.error_promo_invalid), alertMessage())
        assertFalse(unknown.isFinishing)
    }

    private fun redeem(code: String): MainActivity {
        val host = host()
        val offers = Bundle().apply { putString("offer-191", "Halv pris på data") }
        Onboarding.startPromoFor(host, null, code, offers, object : Tracker {
            override fun track(key: String, value: String) { tracked.add(key to value) }
        })
        val activity = startedFrom(host)
        assertEquals(code, OnboardingScreens.text(activity, R.id.inputEditText))
        // Reset before pressing proceed, so that alertMessage sees only a dialog raised by this
        // press and not one left over from an earlier redeem call in the same test.
        ShadowAlertDialog.reset()
        click(activity, R.id.proceedButton)
        return activity
    }

    private fun alertMessage(): String {
        // A rejected code is answered asynchronously, so the latest dialog may still be null right
        // after the click.
        waitFor("the alert") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        return shadowOf(dialog).message.toString()
    }
}
