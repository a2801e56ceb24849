/*
 * Drives the promo-code screens under Robolectric. Before each test the user is signed in, remote
 * config holds an offer's texts, and four codes are stored. The promo screen is opened from the
 * profile. To add a code, the test drives the onboarding flow's activity and passes its result
 * back to the promo screen by hand. Only then can the confirmation sheet (tag "buyLoading" among
 * the nav host's child fragments) be inspected. All helpers read the screen through one
 * depth-first walk over visible TextViews, which both lists texts and finds rows to tap.
 */
package no.mellalin.mxlib.promo

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.objectbox.kotlin.boxFor
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.LocalPromoCode
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.onboarding.ui.MainActivity
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Pins the screen to 360×800 dp; the rotation test adds landscape on top of this with "+land".
 */
@Config(qualifiers = "w360dp-h800dp")
class PromoTest : AppStartTest() {

    /**
     * Milliseconds in a day, 24 × 3 600 000 = 86 400 000, used to set expiry dates relative to
     * now.
     */
    private val day = 24 * 3600_000L

    @Before
    fun signedInWithStoredCodes() {
        // Signs in as the number the stored codes below are tied to; runBlocking because the login
        // call suspends.
        runBlocking { Network.auth.loginWithPassword("40000001", "sommer2024") }
        // What remote config would give: the offers' titles and error texts.
        val offers = """[{"offerId":"191","contentList":[{"lang":"en","title":"Halv pris på data","errorText":"halv pris på data"}]}]"""
        // The offers must be in remote config before the promo screen reads them, so the test
        // waits for the defaults task to complete.
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("offers" to offers))
        waitUntil { defaults.isComplete }
        // One code per case: valid with an offer for this user, valid for anyone, expired a day
        // ago, and valid but for another number. Only the first two are expected in the list, the
        // first shown by its offer's title.
        ObjectBox.boxStore.boxFor<LocalPromoCode>().put(listOf(
            LocalPromoCode(promoCode = "VAAR50", expiryDate = Date(System.currentTimeMillis() + 300 * day), offerId = "191", msisdn = "40000001"),
            LocalPromoCode(promoCode = "VENN10", expiryDate = Date(System.currentTimeMillis() + 10 * day), offerId = null, msisdn = null),
            LocalPromoCode(promoCode = "GAMMEL", expiryDate = Date(System.currentTimeMillis() - day), offerId = null, msisdn = "40000001"),
            LocalPromoCode(promoCode = "ANNEN", expiryDate = Date(System.currentTimeMillis() + 10 * day), offerId = null, msisdn = "40000002")))
    }

    @Test
    fun theStoredCodesAreListedAndACodeAddedThroughTheFlowIsShownAndStored() {
        val promo = promoFromProfile().get()
        assertEquals(listOf("Halv pris på data", "VENN10"), codesListed(promo))

        val flow = addCode(promo, "SOMMER20")
        waitUntil { flow.isFinishing }
        // The flow's result is not returned on its own here, so its result code and intent are
        // delivered to the promo screen against the request it started.
        shadowOf(promo).receiveResult(shadowOf(promo).nextStartedActivityForResult.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        // Advances the main looper a second so the sheet shown after the result has time to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val sheet = PromoBottomSheet::class.java.cast(promo.supportFragmentManager.findFragmentById(R.id.navHostMain)!!.childFragmentManager.findFragmentByTag("buyLoading"))
        assertEquals("SOMMER20", sheet.requireView().findViewById<TextView>(R.id.promoCodeTextView).text.toString())
        sheet.requireView().findViewById<View>(R.id.shareButton).performClick()
        // The share button starts a chooser, and the text to share sits in the intent wrapped
        // under EXTRA_INTENT.
        val shared = shadowOf(promo).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the text before the link is compared; the link is checked by its ending on the next
        // line.
        assertEquals("Bruk rabattkoden SOMMER20 når du blir kunde.", shared.getStringExtra(Intent.EXTRA_TEXT)!!.substringBefore(" http"))
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("rd/SOMMER20"))
        sheet.dismiss()
        // Once the sheet is gone the new code is listed first, ahead of the seeded ones.
        assertEquals(listOf("SOMMER20", "Halv pris på data", "VENN10"), codesListed(promo))
        val stored = ObjectBox.boxStore.boxFor<LocalPromoCode>().all.single { it.promoCode == "SOMMER20" }
        // single() also proves the code was stored exactly once, with the offer id and number it
        // was saved with.
        assertEquals(listOf("192", "40000001"), listOf(stored.offerId, stored.msisdn))
    }

    @Test
    fun aCodeOfAnOfferAlreadyActiveAndAUsedCodeAreRefusedWithTheirTexts() {
        val promo = promoFromProfile().get()

        val flow = addCode(promo, "HOST50")
        // HOST50 is refused because its offer is already active through the stored VAAR50, and the
        // message names that code.
        assertEquals("Koden VAAR50 gir deg allerede halv pris på data.", alertMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Drops the dismissed dialog so alertMessage waits for the next one instead of reading the
        // old message.
        ShadowAlertDialog.reset()
        flow.findViewById<TextView>(no.fennerel.ocmc.onboarding.R.id.inputEditText).text = "VAAR50"
        flow.findViewById<View>(no.fennerel.ocmc.onboarding.R.id.proceedButton).performClick()
        assertEquals(flow.getString(no.fennerel.ocmc.onboarding.R.string.error_promo_already_used), alertMessage())
        // A refused code keeps the flow open and stores nothing: only the four seeded codes
        // remain.
        assertFalse(flow.isFinishing)
        assertEquals(4, ObjectBox.boxStore.boxFor<LocalPromoCode>().count())
    }

    @Test
    fun theSheetOfAnAddedCodeStillShowsItWhenThePhoneIsTurned() {
        val screen = promoFromProfile()
        sheetOfAddedCode(screen.get(), "SOMMER20")
        look()

        // Adds landscape to the current qualifiers; configurationChange recreates the activity, so
        // screen.get() returns the new instance.
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange()
        look()
        assertEquals("SOMMER20", shownSheet(screen.get())!!.requireView().findViewById<TextView>(R.id.promoCodeTextView).text.toString())
    }

    @Test
    fun theSheetClosedAsSoonAsItOpensStaysClosed() {
        val promo = promoFromProfile().get()
        val sheet = sheetOfAddedCode(promo, "SOMMER20")

        click(sheet.requireView().findViewById(R.id.closeButton))
        look()
        // No fragment is left under the tag, yet the added code is still listed.
        assertNull(shownSheet(promo))
        assertEquals(listOf("SOMMER20", "Halv pris på data", "VENN10"), codesListed(promo))
    }

    /** The profile's promo row opens the promo screen. */
    private fun promoFromProfile(): ActivityController<PromoActivity> {
        // The promo screen is built from the intent the profile actually started, so the test
        // fails if the row stops leading there.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.click(profile.getString(R.string.promo_screen_history_title))
        return Robolectric.buildActivity(PromoActivity::class.java, shadowOf(profile).nextStartedActivity).setup()
    }

    /** A code added through the flow: the sheet showing it has just opened on the promo screen. */
    private fun sheetOfAddedCode(promo: PromoActivity, code: String): PromoBottomSheet {
        val flow = addCode(promo, code)
        waitUntil { flow.isFinishing }
        shadowOf(promo).receiveResult(shadowOf(promo).nextStartedActivityForResult.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        // Only 300 ms pass, so the sheet has just opened; the first test waits a full second
        // instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return shownSheet(promo)!!
    }

    /**
     * Null when no fragment carries the tag, as after the sheet was closed.
     */
    private fun shownSheet(promo: PromoActivity): PromoBottomSheet? =
        promo.supportFragmentManager.findFragmentById(R.id.navHostMain)!!.childFragmentManager.findFragmentByTag("buyLoading") as PromoBottomSheet?

    private fun codesListed(promo: PromoActivity): List<String> {
        // Runs pending main-thread work first so the list reflects the latest data.
        shadowOf(Looper.getMainLooper()).idle()
        val texts = promo.window.decorView.texts()
        // Keeps the texts after the header title, minus blanks and lines starting with "Gyldig".
        // If the header is missing, indexOf gives -1 and drop(0) keeps every text.
        return texts.drop(texts.indexOf(promo.getString(R.string.promo_screen_header_title)) + 1).filter { it.isNotBlank() && !it.startsWith("Gyldig") }
    }

    /** The add row starts the onboarding library's promo flow, where the user types a code and goes on. */
    private fun addCode(promo: PromoActivity, code: String): MainActivity {
        promo.click(promo.getString(R.string.promo_info_title))
        // peek leaves the request queued, so callers can later take it with
        // nextStartedActivityForResult to return the flow's result.
        val flow = Robolectric.buildActivity(MainActivity::class.java, shadowOf(promo).peekNextStartedActivityForResult().intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        flow.findViewById<TextView>(no.fennerel.ocmc.onboarding.R.id.inputEditText).text = code
        // Clears earlier dialogs so any alert found afterwards comes from this proceed tap.
        ShadowAlertDialog.reset()
        flow.findViewById<View>(no.fennerel.ocmc.onboarding.R.id.proceedButton).performClick()
        return flow
    }

    private fun alertMessage(): String {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Depth-first in child order: a visible TextView gives its text, a group its children's texts,
     * any other view nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * First visible TextView, depth-first, whose text matches exactly; null if none does.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** Taps the row around a text, as a user does. */
    private fun Activity.click(text: String) {
        val view = window.decorView.withText(text) ?: throw AssertionError("No \"$text\" on screen: ${window.decorView.texts()}")
        // Walks up from the text to the first view, itself included, that has a click listener, so
        // tapping a label taps its row; first() throws if none is clickable.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
