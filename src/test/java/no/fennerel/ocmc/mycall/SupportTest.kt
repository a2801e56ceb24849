/*
 * Drives the support screen against the stub server. It waits for loading to end, then checks that
 * the call row starts a dial intent and the email row opens the contact form. It opens a topic
 * page in the web view and returns with Back. Finally it filters the search results. The phone
 * number, topics and page bodies all come from the server's seed data, so changing the seed
 * changes these expectations.
 */
package no.fennerel.ocmc.mycall

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import backend.StandInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SupportTest : StandInTest() {

    @Test
    fun topicsAndSearchOpenPagesAndTheRowsCallAndWrite() {
        // the profile's customer service row
        val host = containerFor("support")
        // A hidden progress bar is taken as the sign that loading is over; waitUntil keeps idling
        // the main looper so the reply's callback can run.
        waitUntil { host.findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE }

        host.findViewById<View>(R.id.callRow).performClick()
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:55501234", dial.dataString)
        host.findViewById<View>(R.id.emailRow).performClick()
        assertEquals("https://en.portal.example/kundeservice/kontaktskjema", shadowOf(host).nextStartedActivity.dataString)

        // this app's own (Mixit) topics
        val topics = host.findViewById<RecyclerView>(R.id.topicsRecyclerView)
        // rowTexts lays the list out at 1080 by 1920 first, so only rows that fit on that screen
        // are counted.
        assertEquals(listOf("PIN and PUK", "Voicemail", "Change subscription"), topics.rowTexts(R.id.textview_topic))
        topics.tapRow(R.id.textview_topic, "Voicemail")
        val page = shadowOf(host.findViewById<WebView>(R.id.termWebView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("Call 100 to listen to your voicemail."))
        assertEquals("Voicemail", host.supportActionBar!!.title)
        // Back leaves the topic page; idling lets the fragment change finish before the search
        // view is used.
        host.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        host.findViewById<View>(R.id.searchView).performClick()
        val search = host.findViewById<EditText>(R.id.searchEditText)
        val results = host.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        // Lower-case "puk" and upper-case "RECEIPT" both find their rows, so the search ignores
        // case, and an unmatched word leaves the list empty.
        search.setText("puk")
        assertEquals(listOf("PIN and PUK codes"), results.rowTexts(R.id.titleTextView))
        search.setText("karaoke")
        assertEquals(emptyList<String>(), results.rowTexts(R.id.titleTextView))
        search.setText("RECEIPT")
        results.tapRow(R.id.titleTextView, "Receipts")
        assertTrue(shadowOf(host.findViewById<WebView>(R.id.termWebView)).lastLoadDataWithBaseURL.data
            .contains("Every purchase has a receipt"))
    }
}
