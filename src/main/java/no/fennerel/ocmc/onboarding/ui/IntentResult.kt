/*
 * Holds string keys for naming onboarding and promo intent results.
 */
package no.fennerel.ocmc.onboarding.ui

object IntentResult {
    val ONBOARDING_RESULT = "onboardingResult"
    val PROMO_RESULT = "promoResult"
}
