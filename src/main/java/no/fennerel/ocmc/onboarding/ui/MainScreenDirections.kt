/*
 * Exposes the main screen's sign-in and register actions as argument-free NavDirections through
 * companion factories; the private constructor prevents instances.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import no.fennerel.ocmc.onboarding.R

class MainScreenDirections private constructor() {
    companion object {
        fun actionMainScreenToSignInScreen(): NavDirections = ActionOnlyNavDirections(R.id.action_main_screen_to_sign_in_screen)
        fun actionMainScreenToRegisterScreen(): NavDirections = ActionOnlyNavDirections(R.id.action_main_screen_to_register_screen)
    }
}
