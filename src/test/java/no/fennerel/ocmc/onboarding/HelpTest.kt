/*
 * Follows the help link on the sign-up onboarding to the start-package screen and then to the shop
 * map. The link opens a dialog whose starter-pack entry starts StartPackageActivity, which the
 * test builds from the captured intent. Choosing other retailers there navigates to MapScreen with
 * showMyCallRetail false and the map visible.
 */
package no.fennerel.ocmc.onboarding

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import backend.StandInTest
import no.fennerel.ocmc.onboarding.OnboardingScreens.click
import no.fennerel.ocmc.onboarding.OnboardingScreens.startedBy
import no.fennerel.ocmc.onboarding.help.MapScreen
import no.fennerel.ocmc.onboarding.help.StartPackageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class HelpTest : StandInTest() {

    @Test
    fun theHelpLinkLeadsToTheMapOfShopsSellingStartPackages() {
        val activity = startedBy(R.id.signUpButton)

        click(activity, R.id.helpLink)
        // The dialog is the latest one built, and its starter-pack row does the navigation.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.starterPackContainer).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StartPackageActivity::class.java.name, started.component!!.className)

        val help = Robolectric.buildActivity(StartPackageActivity::class.java, started).setup().get()
        // Idles so anything posted during setup has run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // ssnLinearLayout stays hidden when the screen is reached this way.
        assertEquals(View.GONE, help.findViewById<View>(R.id.ssnLinearLayout).visibility)
        click(help, R.id.otherRetailLinearLayout)

        val screen = currentScreen(help)
        assertTrue(screen is MapScreen)
        assertEquals(false, (screen as MapScreen).showMyCallRetail)
        // The action bar takes the starter-pack map title.
        assertEquals(help.getString(R.string.map_title_buy_starterpack), help.supportActionBar?.title.toString())
        assertEquals(View.VISIBLE, help.findViewById<View>(R.id.map).visibility)
    }

    /**
     * The nav host's primary navigation fragment is the screen currently shown.
     */
    private fun currentScreen(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment
}
