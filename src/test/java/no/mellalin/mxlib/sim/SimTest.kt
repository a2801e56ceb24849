/*
 * Checks the SIM screen opened from the profile. It must show the SIM number, PIN and PUK, and
 * confirming a block must dial customer service. A session the backend no longer accepts must send
 * the user back to onboarding with the token cleared. Each test starts on a visible profile that
 * already shows the signed-in user.
 */
package no.mellalin.mxlib.sim

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.StubServer
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.mycall.tapRow
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.onboarding.OnboardingActivity
import no.mellalin.mxlib.profile.ContainerActivity
import no.mellalin.mxlib.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SimTest : AppStartTest() {

    private lateinit var profile: ProfileActivity

    @Before
    fun onTheProfile() {
        signIn()
        profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().visible().get()
        // Waits until the profile has loaded the user before any row is tapped.
        waitUntil { text(profile, R.id.welcomeTextView) == "Kari Nordmann" }
    }

    private fun simScreen(): ContainerActivity {
        profile.findViewById<RecyclerView>(R.id.profileRecyclerView).tapRow(R.id.titleTextView, profile.getString(R.string.sim_title))
        return Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(profile).nextStartedActivity).setup().visible().get()
    }

    @Test
    fun theSimScreenShowsTheSubscribersSimCardAndBlockingItDialsCustomerService() {
        val screen = simScreen()

        waitUntil { text(screen, R.id.simTextView).isNotEmpty() }
        assertEquals(listOf("8947080012345678901", "1234", "12345678"),
            listOf(R.id.simTextView, R.id.pinTextView, R.id.pukTextView).map { text(screen, it) })

        click(screen, R.id.blockSimButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        look()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Only the tel scheme is checked, not the number dialled.
        assertEquals("tel", dial.data!!.scheme)
    }

    @Test
    fun aSessionTheBackendNoLongerAcceptsLogsOutFromTheSimScreen() {
        // the password was changed elsewhere and the session ended
        StubServer.state.subscriber("40000001")!!.password = "endret2025"
        StubServer.state.tokens.revoke("40000001")
        val screen = simScreen()
        waitUntil { screen.isFinishing }
        assertEquals(OnboardingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Being sent out also removes the stored token.
        assertNull(NetworkStorage.getToken())
    }
}
