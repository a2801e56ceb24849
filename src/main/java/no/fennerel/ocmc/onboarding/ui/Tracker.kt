package no.fennerel.ocmc.onboarding.ui

/**
 * Analytics hook given by the caller of Onboarding.startPromoFor.
 */
interface Tracker {
    fun track(key: String, value: String)
}
