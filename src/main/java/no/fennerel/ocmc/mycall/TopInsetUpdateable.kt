/*
 * Lets a component receive a new top inset, given in pixels.
 */
package no.fennerel.ocmc.mycall

interface TopInsetUpdateable {
    fun updateTopInset(topInsetPx: Int)
}
