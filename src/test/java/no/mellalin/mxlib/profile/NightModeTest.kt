/*
 * Robolectric test of the night-mode setting opened in ContainerActivity. Picking a mode from the
 * list preference's dialog applies it through AppCompatDelegate and stores the choice. The stored
 * choice is then read back by NightModeHelper and by a fresh settings screen. After each test the
 * default mode is reset to light.
 */
package no.mellalin.mxlib.profile

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import no.fennerel.ocmc.common.NightModeHelper
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class NightModeTest : AppStartTest() {

    private fun settings(): ListPreference {
        // The "nightmode" destination makes the container show NightModeSettingsFragment, whose
        // preference has the key "listPref".
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("destinationFragment", "nightmode")
        val screen = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().visible().get()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as NightModeSettingsFragment
        return fragment.findPreference("listPref")!!
    }

    @After
    fun lightAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    @Test
    fun theChosenNightModeIsAppliedStoredAndReadBackUnderOneKey() {
        val setting = settings()
        assertEquals("Lys", setting.entry)

        // the user taps the setting and picks "Mørk"
        setting.performClick()
        look()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 in the dialog's list is "Mørk", and NightModeHelper stores the same index, 1.
        dialog.listView.performItemClick(null, 1, 1)
        look()

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // the profile's night-mode dialog reads the same stored choice
        assertEquals(1, NightModeHelper.nightModeSelectedPref(RuntimeEnvironment.getApplication()))
        assertEquals("Mørk", settings().entry)
    }
}
