/*
 * Robolectric tests of the country picker for calls abroad. Each test first loads the top-up
 * catalogue through ProductService, then opens LandSelectorActivity and reads the country names
 * from its two lists, all countries and popular ones. Typing in the search box filters the full
 * list and hides the popular one. A country that belongs to a zone finds that zone. Tapping a row
 * starts ProductSelectionActivity with a "MIN-" type for that country.
 */
package no.mellalin.mxlib.landselector

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.rowTexts
import no.fennerel.ocmc.mycall.tapRow
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.services.ProductService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LandSelectorTest : AppStartTest() {

    /**
     * Builds a Locale with only a country code and uses its display name, so the expected names
     * match the rows in whatever default locale the tests run.
     */
    private fun name(code: String) = Locale("", code).displayCountry

    @Test
    fun aCountryIsSearchedForAndChosenForCallsAbroad() {
        // the dashboard has loaded the catalogue
        runBlocking { ProductService().getTopupProductsSuspend() }
        val screen = Robolectric.buildActivity(LandSelectorActivity::class.java).setup().visible().get()
        look()
        val all = screen.findViewById<RecyclerView>(R.id.allCountriesRecyclerView)
        val popular = screen.findViewById<RecyclerView>(R.id.popularCountriesRecyclerView)
        // The full list is sorted by display name and holds the catalogue's two entries, EU and
        // SE.
        assertEquals(listOf(name("EU"), name("SE")).sorted(), all.rowTexts(R.id.countryName))
        // The popular list is not sorted by name.
        assertEquals(listOf(name("SE"), name("EU")), popular.rowTexts(R.id.countryName)) // the most popular first

        val search = screen.findViewById<EditText>(R.id.countrySearchInput)
        // The first three letters of the name are enough to narrow the list to that one country.
        search.setText(name("SE").take(3))
        assertEquals(listOf(name("SE")), all.rowTexts(R.id.countryName))
        assertFalse(screen.findViewById<View>(R.id.popularCountriesRecyclerView).isShown)

        // a country inside a zone finds the zone
        search.setText(name("DK").take(3))
        assertEquals(listOf(name("EU")), all.rowTexts(R.id.countryName))
        // The zone row explains the match with country_included_in filled in with the searched
        // country's name.
        assertEquals(screen.getString(R.string.country_included_in, name("DK")), all.rowTexts(R.id.info).single().trim())

        // When nothing matches, the list hides and the empty-state text shows instead.
        search.setText("Xq")
        assertFalse(all.isShown)
        assertTrue(screen.findViewById<View>(R.id.emptyTextView).isShown)

        search.setText("")
        // Clearing the search brings back both countries.
        assertEquals(2, all.rowTexts(R.id.countryName).size)
        all.tapRow(R.id.countryName, name("SE"))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ProductSelectionActivity::class.java.name, next.component!!.className)
        // The chosen country's code is appended to "MIN-", so Sweden gives "MIN-SE".
        assertEquals("MIN-SE", next.getStringExtra("type"))
    }

    @Test
    fun aSearchClearedBeforeTheCountriesArriveShowsThemAll() {
        runBlocking { ProductService().getTopupProductsSuspend() }
        // the countries come from the store once the screen shows; the search is typed and
        // cleared before that
        val controller = Robolectric.buildActivity(LandSelectorActivity::class.java).create()
        val search = controller.get().findViewById<EditText>(R.id.countrySearchInput)
        search.setText(name("SE").take(3))
        search.setText("")
        // Only now does the lifecycle reach resume and show; the countries arrive after the search
        // was already cleared, and they must show unfiltered.
        val screen = controller.start().postCreate(null).resume().visible().get()
        look()
        assertEquals(listOf(name("EU"), name("SE")).sorted(), screen.findViewById<RecyclerView>(R.id.allCountriesRecyclerView).rowTexts(R.id.countryName))
    }
}
