/*
 * View extensions that lay content out behind the system bars, optionally with light
 * navigation-bar icons.
 */
package no.fennerel.ocmc.mycall

import android.view.View

fun View.applyFullscreenNavigation() {
    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
}

fun View.applyFullscreenWithDarkNavigationBar() {
    // Clearing every flag first drops any earlier light-navigation-bar request.
    systemUiVisibility = 0
    applyFullscreenNavigation()
}

fun View.applyFullscreenWithLightNavigationBar() {
    systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    applyFullscreenNavigation()
}
