package no.fennerel.ocmc.onboarding

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import no.fennerel.ocmc.onboarding.help.MapScreen
import no.fennerel.ocmc.onboarding.help.StartPackageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpTest {

    @Test
    fun startPackageHelpOpensTheMapOfShops() {
        val activity = Robolectric.buildActivity(StartPackageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ssnLinearLayout).visibility)

        activity.findViewById<View>(R.id.otherRetailLinearLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = currentScreen(activity)
        assertTrue(screen is MapScreen)
        assertEquals(false, (screen as MapScreen).showMyCallRetail)
        assertEquals(activity.getString(R.string.map_title_buy_starterpack), activity.supportActionBar?.title.toString())
    }

    private fun currentScreen(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment
}
