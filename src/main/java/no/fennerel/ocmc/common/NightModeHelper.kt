package no.fennerel.ocmc.common

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * The night-mode choice is an index into the options list (light, dark, as the system), stored
 * as text under the settings screen's key "listPref".
 */
object NightModeHelper {
    private const val preferenceKey = "listPref"
    private val modes = intArrayOf(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    fun setNightMode(selection: Int) {
        AppCompatDelegate.setDefaultNightMode(modes.getOrElse(selection) { AppCompatDelegate.MODE_NIGHT_NO })
    }

    fun nightModeSelectedPref(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context).getString(preferenceKey, null)?.toIntOrNull() ?: 0

    fun setNightModeAndUpdatePreference(context: Context, selection: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(preferenceKey, selection.toString()).apply()
        setNightMode(selection)
    }
}
