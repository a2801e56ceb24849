/*
 * Lists three marker kinds, mycall, narvesen and seven, by their lowercase constant names.
 */
package no.fennerel.ocmc.onboarding.help

enum class MarkerType {
    mycall, narvesen, seven
}
