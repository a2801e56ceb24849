/*
 * Pairs a navigation destination resource id with text describing it.
 */
package no.fennerel.ocmc.onboarding.ui

class Destination(val destinationResId: Int, val description: String)
