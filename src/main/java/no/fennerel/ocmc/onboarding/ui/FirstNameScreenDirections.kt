/*
 * Offers the single argument-free navigation action from the first-name screen to the last-name
 * screen, the same action id FirstNameScreen navigates with.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import no.fennerel.ocmc.onboarding.R

class FirstNameScreenDirections private constructor() {
    companion object {
        fun actionFirstNameScreenToLastNameScreen(): NavDirections =
                ActionOnlyNavDirections(R.id.action_first_name_screen_to_last_name_screen)
    }
}
