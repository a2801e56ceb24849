/*
 * Robolectric tests of the profile screen, opened from the dashboard by a user signed in before
 * each test. They check the details loaded for the user and the app version, and the screen each
 * profile row starts. Editing the profile is an ACTION_VIEW of the web page. Logging out clears
 * the tokens, the credentials and the stored user id, and the launcher then shows onboarding
 * again.
 */
package no.mellalin.mxlib.profile

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import no.fennerel.ocmc.mycall.tapRow
import no.fennerel.ocmc.mycall.terms.MyCallConfig
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmcpayment.ui.paymentmethods.CardListActivity
import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import no.mellalin.mxlib.onboarding.OnboardingActivity
import no.mellalin.mxlib.promo.PromoActivity
import no.mellalin.mxlib.purchasehistory.PurchaseHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Storage

class ProfileTest : AppStartTest() {

    @Before
    fun signedIn() = signIn()

    private fun profile(): ProfileActivity {
        // the signed-in user taps the profile button on the dashboard
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().visible().get()
        click(dashboard, R.id.profileButton)
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().visible().get()
        // The name arrives after a load, so the screen is returned only once the welcome text
        // shows it.
        waitUntil { text(profile, R.id.welcomeTextView) == "Kari Nordmann" }
        return profile
    }

    @Test
    fun theProfileShowsTheSignedInUsersDetailsAndTheAppVersion() {
        val profile = profile()
        // The version text keeps its trailing space.
        assertEquals(listOf("Storgata 1", "0155 Oslo", "kari@example.org", "Versjon 1.4.4 "),
            listOf(R.id.addressTextView, R.id.cityTextView, R.id.emailTextView, R.id.versionTextView).map { text(profile, it) })
        // The number may be shown with spaces, so spaces are removed and only the end is compared.
        assertTrue(text(profile, R.id.phoneNumberTextView).replace(" ", "").endsWith("40000001"))
        assertFalse(profile.findViewById<View>(R.id.welcomeSkeletonView).isShown)
        waitUntil { !profile.findViewById<View>(R.id.progressBar).isShown }
    }

    @Test
    fun eachRowOpensItsScreen() {
        val profile = profile()
        val rows = profile.findViewById<RecyclerView>(R.id.profileRecyclerView)
        // Taps the row with the given title and returns the started activity's simple class name,
        // plus its "destinationFragment" extra when there is one; listOfNotNull drops a missing
        // extra.
        val opened = { title: Int ->
            rows.tapRow(R.id.titleTextView, profile.getString(title))
            val next = shadowOf(profile).nextStartedActivity
            listOfNotNull(next.component!!.className.substringAfterLast('.'), next.getStringExtra("destinationFragment"))
        }
        assertEquals(listOf(PurchaseHistoryActivity::class.java.simpleName), opened(R.string.purchase_history_row_title))
        assertEquals(listOf(CardListActivity::class.java.simpleName), opened(R.string.card_info_title))
        // Rows that open ContainerActivity tell it which screen to show by the destination extra,
        // as "support" here.
        assertEquals(listOf("ContainerActivity", "support"), opened(R.string.faq_title))
        assertEquals(listOf(PromoActivity::class.java.simpleName), opened(R.string.promo_screen_history_title))
        assertEquals(listOf("ContainerActivity", "sim"), opened(R.string.sim_title))
        assertEquals(listOf("ContainerActivity", "privacy"), opened(R.string.consent_privacy_title))
        assertEquals(listOf("ContainerActivity", "terms"), opened(R.string.terms_conditions_title))

        // editing the profile happens on the web
        click(profile, R.id.changeProfileButton)
        val web = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(MyCallConfig.myPagesUrl, web.dataString)
    }

    @Test
    fun loggingOutForgetsTheAccountAndReturnsToOnboarding() {
        val profile = profile()
        assertEquals("40000001", Storage.userId)
        val rows = profile.findViewById<RecyclerView>(R.id.profileRecyclerView)
        rows.tapRow(R.id.titleTextView, profile.getString(R.string.logout_text))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        look()

        assertTrue(profile.isFinishing)
        assertEquals(OnboardingActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertNull(NetworkStorage.getToken())
        assertNull(NetworkStorage.getCredentials())
        // The user id is cleared to an empty string, not immediately, so the test waits for it.
        waitUntil { Storage.userId == "" }
        assertFalse(AppData(profile).isExploringMixit())
        // the launcher shows onboarding again
        assertFalse(Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().isFinishing)
    }
}
