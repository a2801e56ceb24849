/*
 * Stores the saved phone number and two onboarding flags in three private SharedPreferences files,
 * reached through the held activity. Getters fall back to empty text or false when the activity is
 * null or the key was never written, and updates then do nothing. Each update writes with commit,
 * so the value is saved before the call returns, and the matching getter reads the same file and
 * key.
 */
package no.mellalin.mxlib

import android.app.Activity
import android.content.Context

class AppData(activity: Activity) {
    val activity: Activity? = activity

    fun cellPhone(): String {
        val data = activity?.getSharedPreferences("cellPhone", Context.MODE_PRIVATE)
        return data?.getString("CELLPHONE", "") ?: ""
    }

    fun updateCellPhone(cellPhone: String) {
        val data = activity?.getSharedPreferences("cellPhone", Context.MODE_PRIVATE) ?: return
        val editor = data.edit()
        editor.putString("CELLPHONE", cellPhone)
        editor.commit()
    }

    fun hasViewedSplash(): Boolean {
        val data = activity?.getSharedPreferences("onboarding", Context.MODE_PRIVATE) ?: return false
        return data.getBoolean("viewedSplash", false)
    }

    fun updateHasViewedSplash() {
        val data = activity?.getSharedPreferences("onboarding", Context.MODE_PRIVATE) ?: return
        val editor = data.edit()
        editor.putBoolean("viewedSplash", true)
        editor.commit()
    }

    fun isExploringMixit(): Boolean {
        val data = activity?.getSharedPreferences("openApp", Context.MODE_PRIVATE) ?: return false
        return data.getBoolean("isExploring", false)
    }

    fun updateIsExploringMixit(isExploring: Boolean) {
        val data = activity?.getSharedPreferences("openApp", Context.MODE_PRIVATE) ?: return
        val editor = data.edit()
        editor.putBoolean("isExploring", isExploring)
        editor.commit()
    }
}
