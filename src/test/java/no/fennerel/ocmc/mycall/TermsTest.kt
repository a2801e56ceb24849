/*
 * Covers the terms screen, which can open before anyone has signed in. Its list loads from the
 * stub server with two pages left out. A chosen page opens in the web view with its title in the
 * action bar, and Back returns to the list without closing the screen. A second test leaves the
 * screen while the reply is still pending and checks that the late reply raises no error dialog.
 */
package no.fennerel.ocmc.mycall

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInTest
import no.fennerel.ocmc.mycall.terms.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TermsTest : StandInTest() {

    @Test
    fun termsListOpensAPageAndBackReturnsToTheList() {
        // as the sign-in screen's terms link starts it, before anyone has signed in
        val activity = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_terms)
        // A non-null adapter is taken as the sign that the terms reply has been handled.
        waitUntil { list.adapter != null }

        // the two pages the app does not show are left out
        assertEquals(listOf("General terms", "Privacy"), list.rowTexts(R.id.textview_term))
        assertEquals(activity.getString(R.string.terms_conditions_title), activity.supportActionBar!!.title)

        // The page body and its action-bar title both come from the tapped row.
        list.tapRow(R.id.textview_term, "General terms")
        val page = shadowOf(activity.findViewById<WebView>(R.id.termWebView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("These terms apply to the prepaid subscription."))
        assertTrue(page.data.contains("section__header hide "))
        assertEquals("General terms", activity.supportActionBar!!.title)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back goes from the page to the list inside the same activity rather than finishing it.
        assertFalse(activity.isFinishing)
        assertEquals(listOf("General terms", "Privacy"),
            activity.findViewById<RecyclerView>(R.id.recyclerview_terms).rowTexts(R.id.textview_term))
    }

    @Test
    fun leavingWhileThePagesLoadShowsNoError() {
        // on screen, the list still loading (the main looper has not run the reply)
        val screen = Robolectric.buildActivity(TermsActivity::class.java).create().start().resume()
        screen.get().onBackPressed()
        screen.pause().stop().destroy()
        // Idling after destroy delivers the reply to a screen that is gone; the test passes only
        // if no alert dialog was built for it.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
