package no.fennerel.ocmc.onboarding.ui

/**
 * Holds the tracker passed to Onboarding.startPromoFor for the started activity to reach.
 */
object TrackerHolder {
    var tracker: Tracker? = null
}
