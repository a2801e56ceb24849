/*
 * Offers the single navigation action from the e-mail screen to the input verification screen; it
 * carries no arguments.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import no.fennerel.ocmc.onboarding.R

class EmailScreenDirections private constructor() {
    companion object {
        fun actionEmailScreenToInputVerificationScreen(): NavDirections =
                ActionOnlyNavDirections(R.id.action_email_screen_to_input_verification_screen)
    }
}
