/*
 * Lets a component receive a new bottom inset, given in pixels.
 */
package no.fennerel.ocmc.mycall

interface BottomInsetUpdateable {
    fun updateBottomInset(bottomInsetPx: Int)
}
