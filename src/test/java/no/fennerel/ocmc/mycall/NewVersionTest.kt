/*
 * Checks the screen that blocks the app after a version check, building NewVersionActivity through
 * Robolectric's full lifecycle with a plain Application and no backend. With isMaintenance false
 * it shows the update message with a single link and stays open on Back. With no extra at all it
 * shows the maintenance text.
 */
package no.fennerel.ocmc.mycall

import android.app.Application
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import no.fennerel.ocmc.mycall.appversion.NewVersionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewVersionTest {

    private fun blockScreen(intent: Intent) =
        Robolectric.buildActivity(NewVersionActivity::class.java, intent).setup().get()

    @Test
    fun forcedUpdateShowsTheUpdateLinkAndBackDoesNotLeave() {
        // as AppVersionPresentable.showVersionBlock(false) starts it
        val context = RuntimeEnvironment.getApplication()
        // In VersionChecker, the force code leads to showVersionBlock(false), and false selects
        // the update text.
        val activity = blockScreen(Intent(context, NewVersionActivity::class.java).putExtra("isMaintenance", false))
        val subtitle = activity.findViewById<TextView>(R.id.subTitleTextView)

        assertEquals(activity.getString(R.string.new_version_message), subtitle.text.toString())
        val links = (subtitle.text as Spanned).getSpans(0, subtitle.text.length, URLSpan::class.java)
        // single() also fails if the message carries more than one link.
        assertTrue(links.single().url.startsWith("https://play.google.com/"))

        activity.onBackPressed()
        // Back does not finish the screen, so the user cannot get past a forced update.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutTheExtraTheMaintenanceTextShows() {
        // With the extra missing, the screen falls back to the maintenance message.
        val activity = blockScreen(Intent(RuntimeEnvironment.getApplication(), NewVersionActivity::class.java))
        assertEquals(activity.getString(R.string.maintenance_message),
            activity.findViewById<TextView>(R.id.subTitleTextView).text.toString())
    }
}
