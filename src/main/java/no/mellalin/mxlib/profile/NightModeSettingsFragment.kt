/*
 * Shows night mode preferences from an XML resource and applies a new mode when the "listPref"
 * value changes.
 */
package no.mellalin.mxlib.profile

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.NightModeHelper

class NightModeSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.night_mode_preferences, rootKey)
        addOnClickListeners()
    }

    private fun addOnClickListeners() {
        findPreference<Preference>("listPref")?.setOnPreferenceChangeListener { preference, newValue ->
            (newValue as? String)?.let {
                it.toIntOrNull()?.let {
                    NightModeHelper.setNightMode(it)
                }
            }
            true
        }
    }
}
