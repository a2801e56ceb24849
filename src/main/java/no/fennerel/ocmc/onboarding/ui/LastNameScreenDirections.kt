/*
 * Wraps the last-name-to-email action id in an argument-free NavDirections; the private
 * constructor leaves only the companion factory.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import no.fennerel.ocmc.onboarding.R

class LastNameScreenDirections private constructor() {
    companion object {
        fun actionLastNameScreenToEmailScreen(): NavDirections = ActionOnlyNavDirections(R.id.action_last_name_screen_to_email_screen)
    }
}
