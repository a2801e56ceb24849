package no.mellalin.mxlib.dashboard

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Splits on single spaces only, so repeated spaces keep empty words. Example: "hello world"
 * becomes "Hello World".
 */
fun String.capitalizeWords(): String = split(" ").map { it.capitalize() }.joinToString(" ")

fun Activity.applyLightNavigationBarIfNeeded() {
    val window = window
    // The light navigation bar flag needs API 26, so older devices keep their default bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val decorView: View = window.decorView
        if (isNightModeOn()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }
    }
}

fun Activity.applyDarkNavigationBarIfNeeded() {
    val window = window
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val decorView: View = window.decorView
        if (isNightModeOn()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        } else {
            decorView.systemUiVisibility = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }
    }
}

fun View.applyFullscreenNavigation() {
    // Adds to the existing flags instead of replacing them, so content can be laid out behind the
    // system bars.
    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
}

/**
 * An undefined or unknown night mode counts as day.
 */
private fun Activity.isNightModeOn(): Boolean = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
    Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> false
    Configuration.UI_MODE_NIGHT_YES -> true
    else -> false
}
