/*
 * Lets an implementer show or hide a progress indicator on request.
 */
package no.fennerel.ocmc.onboarding.ui

interface ProgressIndicatorShowable {
    fun showProgressIndicator(shouldShow: Boolean)
}
