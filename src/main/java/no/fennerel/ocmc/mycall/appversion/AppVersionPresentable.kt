/*
 * Contract for showing either a version block or a version suggestion.
 */
package no.fennerel.ocmc.mycall.appversion

interface AppVersionPresentable {
    fun showVersionBlock(isMaintenance:Boolean)
    fun showVersionSuggestion()
}
