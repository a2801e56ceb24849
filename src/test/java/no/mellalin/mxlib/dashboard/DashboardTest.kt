/*
 * Robolectric tests of the dashboard screen run against the stub backend. Each test either signs
 * in or stores a guest token, then edits StubServer.state where its case needs it, launches
 * DashboardActivity and waits for the visible result. Any state edit is made before the activity
 * is launched, so the screen's first calls already meet it.
 */
package no.mellalin.mxlib.dashboard

import backend.StubServer
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.TokenStoreType
import no.mellalin.mxlib.R
import no.mellalin.mxlib.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DashboardTest : DashboardHost() {

    @Test
    fun theCountersShowTheBackendsUsage() {
        signIn()
        val dashboard = dashboard()
        // the balance, data in two packages (4.5 and 2 GB), minutes in Norway and to Sweden
        assertTrue(dashboard.texts().toString(), dashboard.texts().containsAll(listOf("Hei, Kari!", "Saldo", "150,00", "Data", "6,5",
            "2 GB utløper om 5 dager", "Norge", "100 min utløper om 20 dager", "Minutter til Sverige", "60", "10 dager igjen")))
    }

    @Test
    fun aFailedSyncShowsItsSnackbar() {
        signIn()
        // the backend no longer knows the number: its calls for it answer 404
        StubServer.state.subscriber("40000001")!!.data["number"] = "40000099"
        // The number was changed before launch, so the screen's sync fails at once, and the test
        // ends as soon as the short server-error text appears.
        val dashboard = launch(DashboardActivity::class.java)
        waitFor(dashboard, dashboard.getString(R.string.error_server_short))
    }

    @Test
    fun aRefusedSignInSignsTheUserOut() {
        signIn()
        // the password was changed elsewhere, and the old tokens revoked
        StubServer.state.subscriber("40000001")!!.password = "changed"
        StubServer.state.tokens.revoke("40000001")
        val dashboard = launch(DashboardActivity::class.java)
        // A refused sign-in makes the dashboard finish itself, so the test waits for that before
        // checking which screen it started.
        waitUntil { dashboard.isFinishing }

        assertEquals(OnboardingActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        // Signing out must also clear the stored token.
        assertNull(NetworkStorage.token)
    }

    @Test
    fun aGuestIsAskedToSignUp() {
        // This stores only the token from the basic login, in memory, with no subscriber sign-in,
        // so the dashboard treats the user as a guest and shows the sign-up text.
        NetworkStorage.storeToken(runBlocking { Network.auth.loginWithBasic() }, TokenStoreType.MEMORY)
        val dashboard = launch(DashboardActivity::class.java)
        val signUp = dashboard.getString(R.string.sign_up_text)
        waitFor(dashboard, signUp)

        dashboard.click(signUp)
        // Tapping the sign-up text must open a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
