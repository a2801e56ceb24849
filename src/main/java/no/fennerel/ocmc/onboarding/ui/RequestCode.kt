/*
 * Integer request codes, kept as shared constants so callers use matching values.
 */
package no.fennerel.ocmc.onboarding.ui

object RequestCode {
    const val ONBOARDING_REQUEST = 1
    const val PROMO = 2
}
