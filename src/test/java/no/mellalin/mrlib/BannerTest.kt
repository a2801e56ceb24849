/*
 * Checks the dashboard's info banner that remote config drives: defaults holding a JSON list of
 * messages per language are set, then dashboards are created and the banner's text, link label and
 * visibility are read. The nb locale from @Config makes the nb entry the one shown, and closing is
 * remembered across dashboards until the @After hook clears it for the next test.
 */
package no.mellalin.mrlib

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "nb")
class BannerTest : AppStartTest() {

    private fun remoteConfigHoldsTheBanner() {
        // Only defaults are set, so no fetch is needed; the en entry has no link, while the nb
        // entry has a url and a label.
        val set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("info_banner_android" to
            """[{"message":"Read this","lang":"en","link":null},
                {"message":"Les dette","lang":"nb","link":{"url":"https://example.org/info","label":"Mer"}}]"""))
        // setDefaultsAsync returns a task, and the banner is read only after that task has
        // completed.
        waitUntil { set.isComplete }
    }

    /** The dashboard's banner once the dashboard is created, before remote config's fetch has come back. */
    private fun dashboardBanner(): View {
        // create().start() only: the dashboard is not resumed.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).create().start().get()
        return dashboard.findViewById(R.id.bannerView)
    }

    @After
    fun reopenBanner() = BannerManagerFactory.getManager().clearBannerClosed()

    @Test
    fun theBannerInTheUsersLanguageShowsOnTheDashboardUntilItIsClosed() {
        remoteConfigHoldsTheBanner()
        val banner = dashboardBanner()
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Les dette", banner.findViewById<TextView>(R.id.infoTextView).text.toString())
        assertEquals("Mer", banner.findViewById<Button>(R.id.linkButton).text.toString())

        banner.findViewById<View>(R.id.closeButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, banner.visibility)

        // closed, it stays away on the next dashboard
        remoteConfigHoldsTheBanner()
        assertEquals(View.GONE, dashboardBanner().visibility)
    }
}
